package org.obvolix.browser.pages;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import host.BrowserHost;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;
import org.obvolix.browser.BrowserTestBase;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.notifications.LBNotificationManager;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.tabs.LBTabJSInterface;
import org.obvolix.browser.translator.core.LBCoreManager;
import org.obvolix.browser.utils.ClipboardUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 13 (notifications, selected-text bar) and 14 (rating prompt). */
@Config(shadows = NotificationsTest.CoreScriptWebView.class)
public class NotificationsTest extends BrowserTestBase {

    /** The host's WebView shadow that also keeps the last request sent to the core script's lbtr. */
    @Implements(WebView.class)
    public static class CoreScriptWebView extends BrowserHost.PageLoadingWebView {
        static String lastLbtr;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            if (url.contains("lbtr(")) {
                lastLbtr = url;
            }
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    /** Plays the core script: answers the last lbtr request with one translation per server. */
    private static void answerCore(String promt, String google) throws InterruptedException {
        String request = StringEscapeUtils.unescapeJava(CoreScriptWebView.lastLbtr);
        Matcher m = Pattern.compile("id\\D*?(\\d+)").matcher(request);
        assertTrue(m.find());
        LBCoreManager.getInstance().onSuccessFromTransRequest(
                "{\"id\":" + m.group(1) + ",\"promt\":\"" + promt + "\",\"google\":\"" + google + "\"}");
        idle(300);
    }

    /** A run after the user chose English to German, as the translation dialog needs a direction. */
    private static SharedPreferences.Editor prefsWithDirection() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lbsettings", Context.MODE_PRIVATE).edit()
                .putString("fromlang", "en").putString("tolang", "de");
    }

    private View waitForView(int id) throws InterruptedException {
        for (int i = 0; i < 50 && activity.findViewById(id) == null; i++) {
            idle(100);
        }
        return activity.findViewById(id);
    }

    private String snackbarText() {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static String dialogText(Dialog dialog) {
        return BrowserHost.texts(dialog.getWindow().getDecorView()).toString();
    }

    /** Starts the browser and waits until the load chain's snackbars are gone. */
    private void startQuietBrowser() throws InterruptedException {
        startLoadedBrowser();
        for (int i = 0; i < 100 && snackbarText() != null; i++) {
            idle(100);
        }
    }

    @Test
    public void notificationsGoToSnackbarToastOrDialogByPriority() throws Exception {
        startQuietBrowser();
        LBNotificationManager notifier = LBNotificationManager.getInstance();
        notifier.showNotification(LBBrowser.createNotifForError(6));
        idle(500);
        assertEquals(activity.getString(R.string.error_txt_translating), snackbarText());
        // Higher priority replaces the bar; a lower one of another operation becomes a toast.
        notifier.showNotification(LBBrowser.createNotifForError(1));
        idle(500);
        assertEquals(activity.getString(R.string.error_internet), snackbarText());
        notifier.showNotification(LBBrowser.createNotifForError(6));
        idle(100);
        assertEquals(activity.getString(R.string.error_txt_translating), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.error_internet), snackbarText());
        notifier.showNotification(LBBrowser.createNotifForError(7));
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(activity.getString(R.string.translator_not_init_sel_trdir)));
    }

    @Test
    public void selectedTextBarCopiesAndTranslates() throws Exception {
        prefsWithDirection().commit();
        startQuietBrowser();
        activity.openUrl("http://127.0.0.1:" + backend.getPort() + "/page.html", false);
        idle(200);
        // The page script reports a selection; the bar offers copy and translate.
        new LBTabJSInterface().onReturnSelText("hello world");
        waitForView(R.id.sb_tr_copy).performClick();
        assertEquals("hello world", ClipboardUtil.getText(activity));

        idle(500);
        new LBTabJSInterface().onReturnSelText("good morning");
        waitForView(R.id.sb_tr_trans).performClick();
        idle(200);
        answerCore("Guten Morgen P", "Guten Morgen G");
        String shown = dialogText(ShadowDialog.getLatestDialog());
        assertTrue(shown, shown.contains("good morning") && shown.contains("Guten Morgen G"));
    }

    @Test
    public void ratingPromptShowsOnceWhenRunCountReachesRate() throws Exception {
        prefsWithDirection().putInt("countruns", LBConst.RATE.RATE_AFTER_COUNT_RUNS - 2).commit();
        // Three runs: the one before RATE, the one that reaches it and the one after.
        for (int run = LBConst.RATE.RATE_AFTER_COUNT_RUNS - 1; run <= LBConst.RATE.RATE_AFTER_COUNT_RUNS + 1; run++) {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            startLoadedBrowser();
            // The translation dialog's OK is where the app asks for the rating.
            LBBrowser.getInstance().showTranslatedText("a", new String[]{"b", "c"}, 1);
            idle(100);
            Dialog translation = ShadowDialog.getLatestDialog();
            ((AlertDialog) translation).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            boolean asked = dialogText(ShadowDialog.getLatestDialog()).contains(activity.getString(R.string.main_rate_title));
            assertEquals("run " + run, run == LBConst.RATE.RATE_AFTER_COUNT_RUNS, asked);
        }
    }
}
