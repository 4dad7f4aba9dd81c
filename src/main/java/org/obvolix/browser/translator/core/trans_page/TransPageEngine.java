/*
 * Base for page-translation engines: a name, a base URL and a default flag, while subclasses build
 * the request URL. The state round-trips through a comma-separated "name,url,flag" string via
 * toString and fromString or the array constructor, so neither the name nor the URL may contain a
 * comma.
 */
package org.obvolix.browser.translator.core.trans_page;

import android.support.annotation.NonNull;

import org.obvolix.browser.translator.core.LBTransDir;

//-----------------------------------------------------------------------------------------------
//                                         TransPageEngine
//-----------------------------------------------------------------------------------------------
public abstract class TransPageEngine {

    private String mName;
    private String mBaseUrl;
    private boolean mIsDefault;

    public abstract String getUrlForTrPage(String url, LBTransDir transDir);

    /**
     * Expects at least three entries: name, base URL and flag. Any flag text other than "true" (in
     * any case) parses as false.
     */
    public TransPageEngine(@NonNull String[] settings){
        mName = settings[0];
        mBaseUrl = settings[1];
        mIsDefault = Boolean.parseBoolean(settings[2]);
    }

    public TransPageEngine(String name, String baseUrl, boolean isSelected){
        mName = name;
        mBaseUrl = baseUrl;
        mIsDefault = isSelected;
    }

    public String getName(){ return mName; }

    public void setName(String newName){
        mName = newName;
    }

    public String getBaseUrl(){ return mBaseUrl; }

    public void setBaseUrl(String url) {
        mBaseUrl = url;
    }

    public boolean isDefault(){ return mIsDefault; }

    public void markAsDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    @Override
    public String toString(){
        String result = "";
        // If either the name or the base URL is null the result is an empty string, which
        // fromString then rejects.
        if ((mName != null) && (mBaseUrl != null)){
            result = mName + "," + mBaseUrl + "," + mIsDefault;
        }
        return result;
    }

    public void fromString(String str) throws InstantiationException {
        try {
            // "a,b,true" splits into three parts; a URL containing a comma gives four parts and is
            // rejected.
            String[] strings = str.split(",");
            if (strings.length == 3){
                mName = strings[0];
                mBaseUrl = strings[1];
                mIsDefault = Boolean.parseBoolean(strings[2]);
            } else {
                throw new InstantiationException("Can't instantiatу object from string");
            }
        } catch (Exception e){
            throw new InstantiationException("Can't instantiatу object from string");
        }
    }

}
