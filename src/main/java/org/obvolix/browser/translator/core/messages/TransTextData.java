package org.obvolix.browser.translator.core.messages;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.translator.TransItemDBData;
import org.obvolix.browser.translator.core.LBCoreManager;
import org.obvolix.browser.translator.core.LBTransDir;
import org.obvolix.browser.utils.TimeUtil;
import org.obvolix.browser.utils.WebUtils;

/**
 * A text to translate and its translations, one per server: index LBConst.TRANS.PROMT for the
 * "promt" answer and LBConst.TRANS.GOOGLE for the "google" answer of the core script.
 */
public class TransTextData extends TransData {

    private String mSrcText;    //text to translate
    private String[] mTranslatedText = {"", ""};

    public TransTextData(String text, LBTransDir transDir) {
        super(transDir);
        mSrcText = text;
    }

    public String getSrcText() {
        return mSrcText;
    }

    public String[] getTranslatedText() {
        return mTranslatedText;
    }

    /** Sets one translation for every server (a dictionary answer). */
    public void setTranslatedText(String text) {
        mTranslatedText = new String[] {text, text};
    }

    public String getTranslatedTextGoogle() {
        return mTranslatedText[LBConst.TRANS.GOOGLE];
    }

    @Override
    public String toJSON() {
        //{\"id\":$,\"v\":\"1.2\",\"text\":\"$\",\"dc\":\"$\",\"from\":\"$\",\"to\":\"$\"}
        String escText = WebUtils.escapeJson(mSrcText);
        LBTransDir transDir = super.getTransDir();
        // Escaped the same way as TransPageData.toJSON: JSON nested inside a string literal.
        return "{\\\"id\\\":" + Long.toString(super.getID()) + ",\\\"v\\\":\\\"" + LBConst.Core.VERSION +
                "\\\",\\\"text\\\":\\\"" + escText +
                "\\\",\\\"dc\\\":\\\"" + transDir.toString() + "\\\",\\\"from\\\":\\\"" + transDir.getFromLangCode() +
                "\\\",\\\"to\\\":\\\"" + transDir.getToLangCode() + "\\\"}";
    }

    /**
     * Keeps values already set; a server missing from the answer leaves its entry as "".
     */
    @Override
    public void fromJSON(JSONObject jObject) {
        super.fromJSON(jObject);
        if (StringUtils.isEmpty(mSrcText)) {
            mSrcText = jObject.optString("text", "");
        }
        if (StringUtils.isEmpty(mTranslatedText[LBConst.TRANS.PROMT])) {
            mTranslatedText[LBConst.TRANS.PROMT] = jObject.optString(LBCoreManager.SRV_TYPE_PROMT, "");
        }
        if (StringUtils.isEmpty(mTranslatedText[LBConst.TRANS.GOOGLE])) {
            mTranslatedText[LBConst.TRANS.GOOGLE] = jObject.optString(LBCoreManager.SRV_TYPE_GOOGLE, "");
        }
    }

    /**
     * The translation history row; null when there is no direction or no translation yet.
     */
    @Override
    public TransItemDBData toTransDBItem() {
        LBTransDir transDir = super.getTransDir();
        if (transDir == null || (StringUtils.isEmpty(mTranslatedText[LBConst.TRANS.PROMT]) &&
                StringUtils.isEmpty(mTranslatedText[LBConst.TRANS.GOOGLE]))) {
            return null;
        }
        return new TransItemDBData(mSrcText, mTranslatedText[LBConst.TRANS.PROMT],
                mTranslatedText[LBConst.TRANS.GOOGLE], transDir, TimeUtil.getCurrentTime(),
                LBConst.Core.VERSION, false);
    }
}
