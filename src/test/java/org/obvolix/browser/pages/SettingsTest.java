package org.obvolix.browser.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import host.BrowserHost;

import org.junit.Test;
import org.obvolix.browser.BrowserTestBase;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.view.SettingsActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the settings screen opened from MainActivity's menu. */
public class SettingsTest extends BrowserTestBase {

    private SettingsActivity settings;
    private SharedPreferences prefs;

    private void openSettings() throws InterruptedException {
        startLoadedBrowser();
        shadowOf(activity).clickMenuItem(R.id.menu_main_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        prefs = activity.getSharedPreferences("lbsettings", Context.MODE_PRIVATE);
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
    }

    private int historySize() {
        return LBBrowser.getInstance().findUrlSearchItems("", false).size();
    }

    @Test
    public void switchesStoreTheirValuesAndAct() throws Exception {
        openSettings();
        String url = "http://127.0.0.1:" + backend.getPort() + "/page.html";
        activity.openUrl(url, false);
        idle(200);
        WebView page = LBBrowser.getInstance().getTabsManager().getActiveTab().getWebView();

        click(R.id.switchTransInlineBtnOFF);
        assertFalse(prefs.getBoolean("transhidetrjsbtn", true));
        assertEquals("javascript:(function(){setHiddenLbTrBtn('false');})();", shadowOf(page).getLastLoadedUrl());
        click(R.id.switchTransWordTap);
        assertTrue(prefs.getBoolean("transtapoff", false));
        assertTrue(LBBrowser.getInstance().transOnTapIsOFF());
        click(R.id.switchTransOFF);
        assertTrue(prefs.getBoolean("transoff", false));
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
                || BrowserHost.texts(settings.getWindow().getDecorView()).contains(cleared));

        click(R.id.switchSaveHistory);
        assertFalse(prefs.getBoolean("savehist", true));
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Second");
        assertEquals(0, historySize());
        CookieManager.getInstance().setCookie(url, "k=v");
        click(R.id.switchSaveCache);
        assertFalse(prefs.getBoolean("savecache", true));
        assertNull(CookieManager.getInstance().getCookie(url));
        click(R.id.switchSaveOpanTabs);
        assertFalse(prefs.getBoolean("saveopentabs", true));

        // The quick help is the text view MainActivity puts in the quick-translate panel.
        View help = quickHelp(activity.getQuickTransView());
        assertEquals(View.VISIBLE, ((View) help.getParent()).getVisibility());
        click(R.id.switchShowQuickHelp);
        assertFalse(prefs.getBoolean("showquickhelp", true));
        assertEquals(View.INVISIBLE, ((View) help.getParent()).getVisibility());
        click(R.id.switchShowQuickTrans);
        assertFalse(prefs.getBoolean("showquicktrans", true));
        assertEquals(View.INVISIBLE, activity.getQuickTransView().findViewById(R.id.quick_trans_root_view).getVisibility());
    }

    private View quickHelp(View view) {
        if (view instanceof TextView && activity.getString(R.string.main_quick_help).equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = quickHelp(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void enterStartPage(String text) throws InterruptedException {
        click(R.id.homePageLayoutSettings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.homePageEditText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void startPageSearchEngineAndPageEngineChoicesAreStored() throws Exception {
        openSettings();
        enterStartPage("example.org");
        assertEquals("http://example.org", prefs.getString("startpage", null));
        assertEquals("http://example.org", ((TextView) settings.findViewById(R.id.tvEditStartPage)).getText().toString());
        enterStartPage("http//example.org");
        assertEquals(settings.getString(R.string.insert_correct_url), ShadowToast.getTextOfLatestToast());
        assertEquals("http://example.org", prefs.getString("startpage", null));

        // The spinners take a choice once their listeners are attached, a second after the screen opens.
        idle(1100);
        ((Spinner) settings.findViewById(R.id.spinnerSearchEngine)).setSelection(LBSettings.SEARCH_ENGINE_YANDEX);
        ((Spinner) settings.findViewById(R.id.spinnerTransPageEngine)).setSelection(1);
        idle(100);
        assertEquals(LBSettings.SEARCH_ENGINE_YANDEX, prefs.getInt("defsearchengine", -1));
        assertEquals("https://yandex.com/search/?text=a+b", LBBrowser.getSearchUrlForText("a b"));
        assertEquals("Yandex", LBSettings.getInstance().getDefaultTransPageEngine().getName());
        assertTrue(prefs.getBoolean("manuallychangetranspageengine", false));
    }
}
