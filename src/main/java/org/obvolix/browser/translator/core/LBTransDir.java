/*
 * Holds a translation direction as a pair of languages, resolved from language codes through the
 * core manager when the object is built. Either side may be null. In that case the code getters
 * return an empty string, the locale getters throw, and isInvalid reports the pair as unusable.
 * toString renders the pair in the form from-to.
 */
package org.obvolix.browser.translator.core;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.obvolix.browser.translator.lang.LBLang;

public class LBTransDir
{
    private LBLang mFrom;
    private LBLang mTo;

    //====================================================================================================
    public LBTransDir(String fromLang, String toLang)
    {
        LBCoreManager core = LBCoreManager.getInstance();
        mFrom = core.getLangByCode(fromLang);
        mTo = core.getLangByCode(toLang);
    }
    //====================================================================================================
    @Override
    public String toString()
    {
        String from = "";
        String to = "";
        // The result is "" unless both sides are set; for example codes en and ru give "en-ru".
        // The from variable is reused to build the result.
        if (mFrom != null && mTo != null) {
            from = mFrom.getCode();
            to = mTo.getCode();
            from += "-";
            from += to;
        }

        return from;
    }
    //====================================================================================================
    public LBLang getToLang()
    {
        return mTo;
    }
    //====================================================================================================
    public void setToLang(LBLang lang)
    {
        mTo = lang;
    }
    //====================================================================================================
    public void setFromLang(LBLang lang)
    {
        mFrom = lang;
    }
    //====================================================================================================
    public LBLang getFromLang()
    {
        return mFrom;
    }
    //====================================================================================================
    public String getToLangCode()
    {
        return mTo == null ? "" : mTo.getCode();
    }
    //====================================================================================================
    public String getFromLangCode()
    {
        return mFrom == null ? "" : mFrom.getCode();
    }
    //====================================================================================================
    public Locale getFromLocale()
    {
        // Requires a from language: when mFrom is null this throws NullPointerException, so check
        // fromLangIsEmpty first.
        return new Locale(mFrom.getCode());
    }
    //====================================================================================================
    public Locale getToLocale()
    {
        // Requires a to language in the same way; check toLangIsEmpty first.
        return new Locale(mTo.getCode());
    }
    //====================================================================================================
    public boolean fromLangIsEmpty()
    {
        return mFrom == null;
    }
    //====================================================================================================
    public boolean toLangIsEmpty()
    {
        return mTo == null;
    }
    //====================================================================================================
    public boolean isInvalid()
    {
        // Stricter than the two IsEmpty checks: a language object whose code is null or empty also
        // makes the pair invalid.
        return mFrom == null ||
            StringUtils.isEmpty(mFrom.getCode()) ||
            mTo == null ||
            StringUtils.isEmpty(mTo.getCode());
    }
    //====================================================================================================
}
