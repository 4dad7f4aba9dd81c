package org.obvolix.browser.translator;

import android.app.Dialog;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import nl.qbusict.cupboard.CupboardFactory;

import org.junit.Before;
import org.junit.Test;
import org.obvolix.browser.R;
import org.obvolix.browser.db.CupboardHelper;
import org.obvolix.browser.translator.lang.LBLang;
import org.obvolix.browser.translator.lang.LBLangs;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The direction dialog, shown at the first run while no direction is stored. */
public class TransDirTest extends TranslatorTestBase {

    private static List<String> codes(Spinner spinner) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            codes.add(((LBLang) spinner.getAdapter().getItem(i)).getCode());
        }
        return codes;
    }

    private static void select(Spinner spinner, String code) throws InterruptedException {
        spinner.setSelection(codes(spinner).indexOf(code));
        idle(200);
    }

    @Before
    public void noStoredDirection() {
        storeTransDir("", "");
    }

    @Test
    public void dialogOffersTargetsOfSourceAndStoresChosenPair() throws Exception {
        startLoadedBrowser();
        idle(200);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        Spinner from = dialog.findViewById(R.id.spinnerSrcLang);
        Spinner to = dialog.findViewById(R.id.spinnerTargetLang);
        select(from, "de");
        assertEquals(Arrays.asList("en", "ru"), codes(to));
        select(to, "ru");
        click(dialog.findViewById(R.id.btnCloseSelTrDirDialog));

        assertFalse(dialog.isShowing());
        assertEquals("de", storedPref("fromlang"));
        assertEquals("ru", storedPref("tolang"));
        assertEquals("DE-RU", ((Button) activity.findViewById(R.id.transButton)).getText().toString());
        assertEquals("Deutsch \u2192 Русский",
                ((TextView) activity.getQuickTransView().findViewById(R.id.transDirBtn)).getText().toString());
    }

    @Test
    public void sourceWithoutTargetsShowsErrorAndKeepsDialog() throws Exception {
        // Languages cached by an earlier run; "xx" has no pair.
        CupboardHelper helper = new CupboardHelper(RuntimeEnvironment.getApplication());
        CupboardFactory.cupboard().withDatabase(helper.getWritableDatabase()).put(
                new LBLang(0, "en", "English", "English"), new LBLang(1, "ru", "Русский", "Russian"),
                new LBLang(2, "xx", "Xx", "Xx"), new LBLangs.LangPairData("en", "ru"));
        helper.close();
        startLoadedBrowser();
        idle(200);
        Dialog dialog = latestDialog();
        select((Spinner) dialog.findViewById(R.id.spinnerSrcLang), "xx");
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.spinnerTargetLang)).getAdapter().getCount());
        click(dialog.findViewById(R.id.btnCloseSelTrDirDialog));

        assertTrue(dialogTexts().contains("Choose both the source and the target language"));
        assertTrue(dialog.isShowing());
        assertEquals("", storedPref("fromlang"));
    }

    @Test
    public void languageWithoutEnglishNameShowsItsOwnName() throws Exception {
        CupboardHelper helper = new CupboardHelper(RuntimeEnvironment.getApplication());
        CupboardFactory.cupboard().withDatabase(helper.getWritableDatabase()).put(
                new LBLang(0, "en", "English", "English"), new LBLang(1, "ru", "Русский", null),
                new LBLangs.LangPairData("en", "ru"));
        helper.close();
        startLoadedBrowser();
        idle(200);
        Spinner to = latestDialog().findViewById(R.id.spinnerTargetLang);
        assertEquals(Arrays.asList("Русский"), texts(to));
        assertEquals(Arrays.asList("Русский"), texts(to.getAdapter().getDropDownView(0, null, to)));
    }
}
