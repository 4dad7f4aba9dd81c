package org.obvolix.browser.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.obvolix.browser.BrowserTestBase;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.view.SettingsActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen opened from MainActivity's menu. */
public class SettingsTest extends BrowserTestBase {

    private SettingsActivity settings;

    private void openSettings() throws InterruptedException {
        startLoadedBrowser();
        clickMenuItem(R.id.menu_main_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private void click(int id) throws InterruptedException {
        click(settings.findViewById(id));
    }

    private int historySize() {
        return LBBrowser.getInstance().findUrlSearchItems("", false).size();
    }

    @Test
    public void switchesStoreTheirValuesAndAct() throws Exception {
        openSettings();
        String url = backendPageUrl();
        WebView page = openBackendPage();

        click(R.id.switchTransInlineBtnOFF);
        assertFalse(storedPrefs().getBoolean("transhidetrjsbtn", true));
        assertEquals("javascript:(function(){setHiddenLbTrBtn('false');})();", shadowOf(page).getLastLoadedUrl());
        click(R.id.switchTransWordTap);
        assertTrue(storedPrefs().getBoolean("transtapoff", false));
        assertTrue(LBBrowser.getInstance().transOnTapIsOFF());
        click(R.id.switchTransOFF);
        assertTrue(storedPrefs().getBoolean("transoff", false));
        assertFalse(LBBrowser.getInstance().translatorIsON());
        assertFalse(activity.findViewById(R.id.transButton).isEnabled());
        assertEquals("javascript:(function(){setLbTransOFF('true');})();", shadowOf(page).getLastLoadedUrl());

        // A title that arrives is recorded in history; clearing empties it and the cookies.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "First");
        assertEquals(1, historySize());
        CookieManager.getInstance().setCookie(url, "k=v");
        click(R.id.btnClearCache);
        idle(300);
        assertEquals(0, historySize());
        assertNull(CookieManager.getInstance().getCookie(url));
        // A snackbar on this screen, or a toast while a higher one of the load chain is current.
        String cleared = settings.getString(R.string.success_clear);
        assertTrue(ShadowToast.showedToast(cleared)
                || texts(settings.getWindow().getDecorView()).contains(cleared));

        click(R.id.switchSaveHistory);
        assertFalse(storedPrefs().getBoolean("savehist", true));
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Second");
        assertEquals(0, historySize());
        CookieManager.getInstance().setCookie(url, "k=v");
        click(R.id.switchSaveCache);
        assertFalse(storedPrefs().getBoolean("savecache", true));
        assertNull(CookieManager.getInstance().getCookie(url));
        click(R.id.switchSaveOpanTabs);
        assertFalse(storedPrefs().getBoolean("saveopentabs", true));

        // The quick help is the text view MainActivity puts in the quick-translate panel.
        View help = viewWithText(activity.getQuickTransView(), activity.getString(R.string.main_quick_help));
        assertEquals(View.VISIBLE, ((View) help.getParent()).getVisibility());
        click(R.id.switchShowQuickHelp);
        assertFalse(storedPrefs().getBoolean("showquickhelp", true));
        assertEquals(View.INVISIBLE, ((View) help.getParent()).getVisibility());
        click(R.id.switchShowQuickTrans);
        assertFalse(storedPrefs().getBoolean("showquicktrans", true));
        assertEquals(View.INVISIBLE, activity.getQuickTransView().findViewById(R.id.quick_trans_root_view).getVisibility());
    }

    private void enterStartPage(String text) throws InterruptedException {
        click(R.id.homePageLayoutSettings);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.homePageEditText)).setText(text);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void startPageSearchEngineAndPageEngineChoicesAreStored() throws Exception {
        openSettings();
        enterStartPage("example.org");
        assertEquals("http://example.org", storedPrefs().getString("startpage", null));
        assertEquals("http://example.org", ((TextView) settings.findViewById(R.id.tvEditStartPage)).getText().toString());
        enterStartPage("http//example.org");
        assertEquals(settings.getString(R.string.insert_correct_url), ShadowToast.getTextOfLatestToast());
        assertEquals("http://example.org", storedPrefs().getString("startpage", null));

        // The spinners take a choice once their listeners are attached, a second after the screen opens.
        idle(1100);
        ((Spinner) settings.findViewById(R.id.spinnerSearchEngine)).setSelection(LBSettings.SEARCH_ENGINE_YANDEX);
        ((Spinner) settings.findViewById(R.id.spinnerTransPageEngine)).setSelection(1);
        idle(100);
        assertEquals(LBSettings.SEARCH_ENGINE_YANDEX, storedPrefs().getInt("defsearchengine", -1));
        assertEquals("Yandex", LBSettings.getInstance().getDefaultTransPageEngine().getName());
        assertTrue(storedPrefs().getBoolean("manuallychangetranspageengine", false));
    }

    @Test
    public void corruptStoredPageEnginesGiveTheDefaultEngines() throws Exception {
        // A new process: no settings object is left from an earlier start.
        LBSettings.getInstance().free();
        storedPrefs().edit().putString("transpageengines", ";").commit();
        openSettings();
        assertEquals("Google", LBSettings.getInstance().getDefaultTransPageEngine().getName());
    }
}
