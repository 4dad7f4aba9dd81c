package org.obvolix.browser.translator;

import android.support.design.widget.TabLayout;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.tabs.LBTabJSInterface;
import org.obvolix.browser.tabs.LBWebView;
import org.obvolix.browser.translator.core.LBCoreManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Text to the translator core and its answer back to the panel, the header dialog and history. */
public class TranslateTextTest extends TranslatorTestBase {

    @Test
    public void panelTextReachesCoreAndResultShowsPerServerTab() throws Exception {
        startLoadedBrowser();
        typeInPanelAndTranslate("Hello world");
        String js = lastCoreScript();
        assertTrue(js, js.startsWith("javascript:(function(){lbtr(\"{"));
        assertTrue(js, js.contains("\"text\":\"Hello world\",\"dc\":\"en-ru\",\"from\":\"en\",\"to\":\"ru\"}\",\"false\")"));

        answerLastCoreRequest("Привет мир", "Здравствуй мир");
        assertEquals("Здравствуй мир", panelResult());
        ((TabLayout) activity.getQuickTransView().findViewById(R.id.tabLayoutChangeSrv)).getTabAt(0).select();
        assertEquals("Привет мир", panelResult());
        assertEquals("0", storedPref("deftransservershowing"));

        List<TransItemDBData> rows = storedRows(TransItemDBData.class);
        assertEquals(1, rows.size());
        assertEquals("Hello world|Привет мир|Здравствуй мир|en|ru", rows.get(0).get_src() + "|" + rows.get(0).get_promt()
                + "|" + rows.get(0).get_google() + "|" + rows.get(0).get_srcLang() + "|" + rows.get(0).get_dstLang());

        // Within 3 s of the last request nothing is sent; with the translator off neither.
        typeInPanelAndTranslate("Good night");
        assertTrue(lastCoreScript().contains("Hello world"));
        LBBrowser.getInstance().setTranslatorOFF();
        idle(3100);
        typeInPanelAndTranslate("Good night");
        new LBTabJSInterface().onRequestTransText("Good night", "true");
        idle(100);
        assertTrue(lastCoreScript().contains("Hello world"));
    }

    @Test
    public void selectedAndTappedTextShowHeaderDialogWithServerChoice() throws Exception {
        startLoadedBrowser();
        LBWebView page = openBackendPage();
        boolean[] nativeEnded = {false};
        ActionMode mode = page.startActionMode(new ActionMode.Callback2() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { nativeEnded[0] = true; }
        }, ActionMode.TYPE_FLOATING);
        mode.getMenu().performIdentifierAction(R.id.menu_seltext_trans, 0);
        idle(100);
        // Translate closes the bar, and the web view's own selection callback is told it ended.
        assertTrue(nativeEnded[0]);
        // The page script answers with the selection under the listener id it was given.
        new LBTabJSInterface().onReturnSelText("Good cat", listenerIdOfLastScript(page, "onReturnSelText"));
        idle(100);
        assertTrue(lastCoreScript().contains("\"text\":\"Good cat\""));
        answerLastCoreRequest("Хороший кот", "Хорошая кошка");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Good cat", "Хорошая кошка")));
        click(viewWithText(latestDialog().getWindow().getDecorView(), "1"));
        assertTrue(dialogTexts().contains("Хороший кот"));
        assertEquals("0", storedPref("deftransservershowing"));

        idle(3100);
        new LBTabJSInterface().onRequestTransText("Good dog", "true");
        idle(100);
        answerLastCoreRequest("Хороший пёс", "Хорошая собака");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("Good dog", "Хороший пёс")));
    }

    @Test
    public void coreAnswerForAnUnknownMessageIsIgnored() throws Exception {
        startLoadedBrowser();
        LBCoreManager.getInterfaceCoreJS().onSuccessFromTransRequest("{\"id\": 1, \"promt\": \"a\", \"google\": \"b\"}");
        idle(100);
        assertEquals("", panelResult());
    }
}
