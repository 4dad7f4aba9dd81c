package org.obvolix.browser.translator;

import android.support.design.widget.TabLayout;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import nl.qbusict.cupboard.CupboardFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.tabs.LBTabJSInterface;
import org.obvolix.browser.tabs.LBWebView;
import org.obvolix.browser.translator.core.LBCoreManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: text to the translator core and its answer back to the panel, the header dialog and history. */
public class TranslateTextTest extends TranslatorTestBase {

    private void typeInPanelAndTranslate(String text) throws InterruptedException {
        ((EditText) activity.getQuickTransView().findViewById(R.id.editTextAnyTrans)).setText(text);
        activity.getQuickTransView().findViewById(R.id.transBtn).performClick();
        idle(100);
    }

    /** The core script's answer to the last lbtr call: its message with the servers' results added. */
    private void coreAnswers(String promt, String google) throws Exception {
        Matcher m = Pattern.compile("lbtr\\(\"(\\{.*?\\})\"").matcher(lastJs(coreWebView()));
        assertTrue(m.find());
        JSONObject msg = new JSONObject(m.group(1)).put("promt", promt).put("google", google);
        LBCoreManager.getInterfaceCoreJS().onSuccessFromTransRequest(msg.toString());
        idle(200);
    }

    private String panelResult() {
        return ((TextView) activity.getQuickTransView().findViewById(R.id.trans_result)).getText().toString();
    }

    @Test
    public void panelTextReachesCoreAndResultShowsPerServerTab() throws Exception {
        storeTransDir("en", "ru");
        startLoadedBrowser();
        typeInPanelAndTranslate("Hello world");
        String js = lastJs(coreWebView());
        assertTrue(js, js.startsWith("javascript:(function(){lbtr(\"{"));
        assertTrue(js, js.contains("\"text\":\"Hello world\",\"dc\":\"en-ru\",\"from\":\"en\",\"to\":\"ru\"}\",\"false\")"));

        coreAnswers("Привет мир", "Здравствуй мир");
        assertEquals("Здравствуй мир", panelResult());
        ((TabLayout) activity.getQuickTransView().findViewById(R.id.tabLayoutChangeSrv)).getTabAt(0).select();
        assertEquals("Привет мир", panelResult());
        assertEquals("0", storedPref("deftransservershowing"));

        List<TransItemDBData> rows = CupboardFactory.cupboard().withDatabase(LBDBManager.getInstance(null).getDB())
                .query(TransItemDBData.class).list();
        assertEquals(1, rows.size());
        assertEquals("Hello world|Привет мир|Здравствуй мир|en|ru", rows.get(0).get_src() + "|" + rows.get(0).get_promt()
                + "|" + rows.get(0).get_google() + "|" + rows.get(0).get_srcLang() + "|" + rows.get(0).get_dstLang());

        // Within 3 s of the last request nothing is sent; with the translator off neither.
        typeInPanelAndTranslate("Good night");
        assertTrue(lastJs(coreWebView()).contains("Hello world"));
        LBBrowser.getInstance().setTranslatorOFF();
        idle(3100);
        typeInPanelAndTranslate("Good night");
        new LBTabJSInterface().onRequestTransText("Good night", "true");
        idle(100);
        assertTrue(lastJs(coreWebView()).contains("Hello world"));
    }

    @Test
    public void selectedAndTappedTextShowHeaderDialogWithServerChoice() throws Exception {
        storeTransDir("en", "ru");
        startLoadedBrowser();
        activity.openUrl("http://127.0.0.1:" + backend.getPort() + "/page.html", false);
        idle(100);
        LBWebView page = LBBrowser.getInstance().getTabsManager().getActiveTab().getWebView();
        ActionMode mode = page.startActionMode(new ActionMode.Callback2() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        }, ActionMode.TYPE_FLOATING);
        mode.getMenu().performIdentifierAction(R.id.menu_seltext_trans, 0);
        idle(100);
        // The page script answers with the selection under the listener id it was given.
        Matcher id = Pattern.compile("onReturnSelText\\(lbSel, (\\d+)\\)").matcher(lastJs(page));
        assertTrue(id.find());
        new LBTabJSInterface().onReturnSelText("Good cat", Integer.parseInt(id.group(1)));
        idle(100);
        assertTrue(lastJs(coreWebView()).contains("\"text\":\"Good cat\""));
        coreAnswers("Хороший кот", "Хорошая кошка");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Good cat", "Хорошая кошка")));
        viewWithText(latestDialog().getWindow().getDecorView(), "1").performClick();
        assertTrue(dialogTexts().contains("Хороший кот"));
        assertEquals("0", storedPref("deftransservershowing"));

        idle(3100);
        new LBTabJSInterface().onRequestTransText("Good dog", "true");
        idle(100);
        coreAnswers("Хороший пёс", "Хорошая собака");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Good dog", "Хороший пёс")));
    }
}
