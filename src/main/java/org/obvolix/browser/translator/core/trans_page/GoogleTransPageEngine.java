/*
 * Page-translation engine that builds a request URL from the stored base URL, the source and
 * target language codes and the encoded page address. The code "zhcn" on either side is sent as
 * "zh".
 */
package org.obvolix.browser.translator.core.trans_page;

import java.net.URLEncoder;

import org.obvolix.browser.translator.core.LBTransDir;

//-----------------------------------------------------------------------------------------------
//                                         GoogleTransPageEngine
//https://translate.google.com/translate?sl=en&tl=ru&u=https://en.wikipedia.org/wiki/PHP_version_history
//sl - source lang code
//tl - translation lang code
//u - encoded Url
//-----------------------------------------------------------------------------------------------
public class GoogleTransPageEngine extends TransPageEngine {

    public static GoogleTransPageEngine createByDefault(){
        // The third argument marks this engine as default, so the list built by
        // TransPageEngines.createByDefault picks it.
        return new GoogleTransPageEngine("Google", "https://translate.google.com/translate", true);
    }

    public GoogleTransPageEngine(String name, String url, boolean isSelected){
        super(name, url, isSelected);
    }

    public GoogleTransPageEngine(String[] settings){
        super(settings);
    }

    @Override
    public String getUrlForTrPage(String url, LBTransDir transDir){
        String encodedUrl = "";
        try {
            String fromLang, toLang;
            // The match ignores case, so "ZHCN" maps to "zh" as well.
            fromLang = transDir.getFromLangCode().equalsIgnoreCase("zhcn") ? "zh" : transDir.getFromLangCode();
            toLang = transDir.getToLangCode().equalsIgnoreCase("zhcn") ? "zh" : transDir.getToLangCode();

            encodedUrl = getBaseUrl() + "?sl=" + fromLang + "&tl=" + toLang + "&u=" + URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
        }
        // Any failure, including a null direction, leaves the empty string as the result.
        return encodedUrl;
    }


}
