package org.obvolix.browser.pages;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.obvolix.browser.BrowserTestBase;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.notifications.LBNotificationManager;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.tabs.LBTabJSInterface;
import org.obvolix.browser.utils.ClipboardUtil;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Notifications, the selected-text bar and the rating prompt. */
public class NotificationsTest extends BrowserTestBase {

    /**
     * Polls for up to 50 × 100 ms and returns null if the view never shows.
     */
    private View waitForView(int id) throws InterruptedException {
        for (int i = 0; i < 50 && activity.findViewById(id) == null; i++) {
            idle(100);
        }
        return activity.findViewById(id);
    }

    /** Starts the browser and waits until the load chain's snackbars are gone. */
    private void startQuietBrowser() throws InterruptedException {
        startLoadedBrowser();
        // Waits at most 100 × 100 ms = 10 s; it goes on even if a snackbar is still showing.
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
        // Error 6 shows as a snackbar with the translating error.
        assertEquals(activity.getString(R.string.error_txt_translating), snackbarText());
        // Higher priority replaces the bar; a lower one of another operation becomes a toast.
        notifier.showNotification(LBBrowser.createNotifForError(1));
        idle(500);
        assertEquals(activity.getString(R.string.error_internet), snackbarText());
        notifier.showNotification(LBBrowser.createNotifForError(6));
        // The toast must leave the higher-priority bar in place.
        idle(100);
        assertEquals(activity.getString(R.string.error_txt_translating), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.error_internet), snackbarText());
        notifier.showNotification(LBBrowser.createNotifForError(7));
        idle(100);
        // Error 7 is shown as a dialog, not as a bar or a toast.
        assertTrue(latestDialog().isShowing());
        assertTrue(dialogTexts().toString().contains(activity.getString(R.string.translator_not_init_sel_trdir)));
    }

    @Test
    public void selectedTextBarCopiesAndTranslates() throws Exception {
        // The translation dialog needs a direction, as after a run where the user chose one.
        storeTransDir("en", "de");
        startQuietBrowser();
        openBackendPage();
        // The page script reports a finished selection; the bar offers copy and translate.
        assertTrue(LBBrowser.getJS(R.raw.inject, null).contains("lbcl.onReturnSelText(t)"));
        // Stands in for the page script's callback with the selected text.
        new LBTabJSInterface().onReturnSelText("hello world");
        click(waitForView(R.id.sb_tr_copy));
        assertEquals("hello world", ClipboardUtil.getText(activity));

        // The next report comes once the bar is gone, as a user selects again after it closes.
        for (int i = 0; i < 50 && activity.findViewById(R.id.sb_tr_copy) != null; i++) {
            idle(100);
        }
        new LBTabJSInterface().onReturnSelText("good morning");
        click(waitForView(R.id.sb_tr_trans));
        // The dialog must show the source text and the answer "Guten Morgen G".
        answerLastCoreRequest("Guten Morgen P", "Guten Morgen G");
        String shown = dialogTexts().toString();
        assertTrue(shown, shown.contains("good morning") && shown.contains("Guten Morgen G"));
    }

    @Test
    public void ratingPromptShowsOnceWhenRunCountReachesRate() throws Exception {
        storeTransDir("en", "de");
        // Stored two below RATE. Each start adds one run, so the loop's first start brings the
        // count to RATE - 1, matching its first run value.
        storedPrefs().edit().putInt("countruns", LBConst.RATE.RATE_AFTER_COUNT_RUNS - 2).commit();
        // Three runs: the one before RATE, the one that reaches it and the one after.
        for (int run = LBConst.RATE.RATE_AFTER_COUNT_RUNS - 1; run <= LBConst.RATE.RATE_AFTER_COUNT_RUNS + 1; run++) {
            if (controller != null) {
                // Ends the previous activity so the next start counts as a new run.
                controller.pause().stop().destroy();
            }
            startLoadedBrowser();
            // The translation dialog's OK is where the app asks for the rating.
            LBBrowser.getInstance().showTranslatedText("a", new String[]{"b", "c"}, 1);
            idle(100);
            click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            boolean asked = dialogTexts().toString().contains(activity.getString(R.string.main_rate_title));
            assertEquals("run " + run, run == LBConst.RATE.RATE_AFTER_COUNT_RUNS, asked);
        }
    }
}
