/*
 * Page-translation engine that builds a request URL from the base URL, a fixed interface language,
 * the encoded page address and the "from-to" language pair. The code "zhcn" on either side is sent
 * as "zh".
 */
package org.obvolix.browser.translator.core.trans_page;

import java.net.URLEncoder;

import org.obvolix.browser.translator.core.LBTransDir;

//-----------------------------------------------------------------------------------------------
//                                         YandexTransPageEngine
//ui - interface lang code
//url - encoded Url
//lang - source and translation lang codes, joined by "-"
//-----------------------------------------------------------------------------------------------
public class YandexTransPageEngine extends TransPageEngine {

    public static YandexTransPageEngine createByDefault(){
        // The flag is false, so in the default list the other engine stays the default.
        return new YandexTransPageEngine("Yandex", "https://z5h64q92x9.net/tr-start", false);
    }

    public YandexTransPageEngine(String name, String url, boolean isSelected){
        super(name, url, isSelected);
    }

    public YandexTransPageEngine(String[] settings){
        super(settings);
    }

    @Override
    public String getUrlForTrPage(String url, LBTransDir transDir){
        String encodedUrl = "";
        try {
            String fromLang, toLang;
            fromLang = transDir.getFromLangCode().equalsIgnoreCase("zhcn") ? "zh" : transDir.getFromLangCode();
            toLang = transDir.getToLangCode().equalsIgnoreCase("zhcn") ? "zh" : transDir.getToLangCode();

            encodedUrl = getBaseUrl() + "?ui=en&url=" + URLEncoder.encode(url, "UTF-8") + "&lang=" + fromLang + "-" + toLang;
        } catch (Exception e) {
        }
        // The result is an empty string when building failed, e.g. on a null direction.
        return encodedUrl;
    }


}
