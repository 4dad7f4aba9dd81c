/*
 * Builds the language lists for choosing a translation source and target: it asks the translator
 * for the languages it offers and moves the default of the current translation direction to the
 * front. When the direction has no language set, getLangs falls back to the language with code
 * "en" and getToLangs to the language of the system locale.
 */
package org.obvolix.browser.translator.core;

import java.util.ArrayList;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.translator.ITranslator;
import org.obvolix.browser.translator.lang.LBLang;

public class LBSelectLangsUtil
{
    //======================================================================================
    public static ArrayList<LBLang> getLangs()
    {
        ArrayList<LBLang> langs;
        // Any exception from the translator lookups yields an empty list, so the caller gets no
        // languages instead of an error.
        try {
            ITranslator translator = LBBrowser.getTranslator();

            langs = translator.getFromLangs();
            LBTransDir transDir = LBBrowser.getDefaultTransDir();
            LBLang defLang = transDir.getFromLang();
            if (defLang == null) {
                defLang = translator.getLangByCode("en");
            }
            //Put default from to the first position
            if (langs.contains(defLang) && langs.get(0) != defLang) {
                langs.remove(defLang);
                langs.add(0, defLang);
            }
        } catch (Exception e) {
            langs = new ArrayList<>();
        }
        return langs;
    }
    //======================================================================================
    public static ArrayList<LBLang> getToLangs(LBLang fromLang)
    {
        // Unlike getLangs, this method lets exceptions reach the caller.
        ITranslator translator = LBBrowser.getTranslator();

        ArrayList<LBLang> langs = translator.getToLangs(fromLang);

        LBTransDir transDir = LBBrowser.getDefaultTransDir();
        LBSettings settings = LBSettings.getInstance();
        //Put default to lang in the first position
        LBLang defaultToLang = transDir.getToLang();
        if (defaultToLang == null) {
            defaultToLang = translator.getLangByCode(settings.getSysLocaleCode());
        }
        //Remove default to lang and place it to first position
        if (langs.contains(defaultToLang) && langs.get(0) != defaultToLang) {
            langs.remove(defaultToLang);
            langs.add(0, defaultToLang);
        }
        return langs;
    }
    //=======================================================================================
}
