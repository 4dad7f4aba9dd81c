/*
 * Payload for translating a whole web page: the source URL plus, once known, the URL of the
 * translated page. toJSON builds the request text by hand from the base ID and direction. fromJSON
 * fills the URL fields only while they are still empty.
 */
package org.obvolix.browser.translator.core.messages;

import android.support.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.translator.TransItemDBData;
import org.obvolix.browser.translator.core.LBTransDir;
import org.obvolix.browser.utils.WebUtils;

public class TransPageData extends TransData {

    private String mUrl;    //url of the page to translate
    private String mTargetUrl;


   public TransPageData(String url, LBTransDir transDir){
      super(transDir);
      mUrl = url;
   }

    public void setUrl(String newUrl){
        mUrl = newUrl;
    }

   @Nullable
   public String getUrl(){
      return mUrl;
   }

   @Nullable
   public String getTargetUrl(){
      return mTargetUrl;
   }

   public void setTargetUrl(String url){
      mTargetUrl = url;
   }

   @Override
    public String toJSON(){
        //{\"id\":$,\"v\":\"1.2\",\"url\":\"$\",\"dc\":\"$\",\"from\":\"$\",\"to\":\"$\"}
        String escUrl = WebUtils.escapeJson(mUrl);
        LBTransDir transDir = super.getTransDir();
        // Every quote is emitted as backslash-quote, so the result is JSON already escaped for
        // placing inside another string literal, e.g. {\"id\":5,...}. A null direction makes this
        // throw.
        return "{\\\"id\\\":" + Long.toString(super.getID()) + ",\\\"v\\\":\\\"" + LBConst.Core.VERSION + "\\\",\\\"url\\\":\\\"" + escUrl +
                "\\\",\\\"dc\\\":\\\"" + transDir.toString() + "\\\",\\\"from\\\":\\\"" + transDir.getFromLangCode() +
                "\\\",\\\"to\\\":\\\"" + transDir.getToLangCode() + "\\\"}";
    }

    public void fromJSON(JSONObject jObject)  {
        super.fromJSON(jObject);
        try {
            // Empty or null counts as unset, so a URL given to the constructor is kept.
            if (StringUtils.isEmpty(mUrl)) {
                mUrl = jObject.getString("url");
            }
            if (StringUtils.isEmpty(mTargetUrl)) {
                // If "trurl" is missing, the exception comes after "url" was already set, so the
                // source URL survives while the target stays unset.
                mTargetUrl = jObject.getString("trurl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public TransItemDBData toTransDBItem(){
        // The base result is discarded; this type never yields a database item.
        super.toTransDBItem();
        return null;
    }
}
