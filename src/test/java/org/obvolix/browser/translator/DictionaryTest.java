package org.obvolix.browser.translator;

import org.junit.Test;
import org.obvolix.browser.R;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.translator.core.LBCoreManager;
import org.obvolix.browser.translator.core.dict.JsonDictHelper;
import org.obvolix.browser.translator.core.dict.LBDictInfo;
import org.obvolix.browser.translator.core.dict.LBDictWord;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The EN-RU dictionary loads into the database and answers the core's dictionary lookups. */
public class DictionaryTest extends TranslatorTestBase {

    @Test
    public void dictionaryLoadsWithDialogAndAnswersLookupWithEndingStripped() throws Exception {
        startLoadedBrowser();
        // The dialog is read before time passes, so this click lets none pass.
        shadowOf(activity).clickMenuItem(R.id.menu_main_load_dict);
        assertTrue(dialogTexts().contains("0%"));
        for (int i = 0; i < 50 && !dialogTexts().contains("The dictionary is loaded"); i++) {
            idle(100);
        }
        assertTrue(dialogTexts().toString(), dialogTexts().contains("The dictionary is loaded"));
        assertEquals(66, storedRows(LBDictWord.class).size());
        assertEquals(1, storedRows(LBDictInfo.class).size());

        // A second load finds the dictionary in the database and adds no words.
        click(latestDialog().findViewById(R.id.dialogLoadingButtonOK));
        clickMenuItem(R.id.menu_main_load_dict);
        assertTrue(dialogTexts().contains("The dictionary is loaded"));
        assertEquals(66, storedRows(LBDictWord.class).size());

        // When no server answers a quick-translate request, the core page hands the message, with
        // both results empty, to the dictionary.
        assertTrue(shadowOf(coreWebView()).getLastLoadData().data.contains("lbcl.onTransWithDictionary(s)"));
        typeInPanelAndTranslate("cats");
        LBCoreManager.getInterfaceCoreJS().onTransWithDictionary(
                lastCoreRequest().put("promt", "").put("google", "").toString());
        idle(100);
        assertEquals("кошка", panelResult());
    }

    @Test
    public void brokenDictionaryShowsFailureView() throws Exception {
        startLoadedBrowser();
        activity.startDialogLoadingDictionary();
        String broken = "{\"info\": {\"from\": \"en\", \"to\": \"ru\", \"id\": 1, \"name\": \"EN\", \"subname\": \"RU\","
                + " \"sin\": \"English\", \"subsin\": \"Russian\", \"ver\": \"1.0\", \"wordsCount\": \"2\"},"
                + " \"words\": [{\"word\": \"cat\", \"tran\": \"кошка\"}, {\"word\": \"dog\"}]}";
        LBDictInfo info = new JsonDictHelper(activity).loadDictionary(
                new ByteArrayInputStream(broken.getBytes(StandardCharsets.UTF_8)),
                LBDBManager.getInstance(null).getDB(), LBDBManager.getInstance(null).getSQLHelper());
        idle(100);
        assertEquals(null, info);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("The dictionary could not be loaded"));
        assertEquals(0, storedRows(LBDictInfo.class).size());
    }
}
