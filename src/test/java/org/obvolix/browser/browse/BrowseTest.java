/*
 * Drives the main browsing paths of the active tab: url bar addresses and searches, history
 * suggestions, the back, forward and reload buttons, links handed to other apps, page alerts and
 * popup windows, downloads behind the storage permission, and the https form of an address. Most
 * tests load a page by typing into the url bar. They then call the web view's client, chrome
 * client and download listener directly through its Robolectric shadow, as a page would. The
 * results are read from the activity's views, the shadow and LBBrowser.
 */
package org.obvolix.browser.browse;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.history.LBHistoryDBItem;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.tabs.LBWebView;
import org.obvolix.browser.utils.WebUtils;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends BrowseTestBase {

    @Test
    public void urlBarOpensAddressesAndSearchesWithTheChosenEngine() throws Exception {
        startBrowser();
        assertEquals("http://example.com", type("example.com"));
        assertEquals("http://example.com", urlBar());
        assertEquals("http://ya.ru/news", type("ya.ru/news"));
        // Text with spaces is taken as a search. With the engine in use at start it goes to Bing,
        // with the spaces turned into plus signs.
        assertEquals("https://www.bing.com/search?q=what+is+ya.ru", type("what is ya.ru"));
        LBSettings.getInstance().setDefSearchEngine(1);
        // Index 1 sends searches to Yandex, whose query parameter is text rather than q.
        assertEquals("https://yandex.com/search/?text=hello", type("hello"));
        // None of the typed entries opened a new tab.
        assertEquals(1, LBBrowser.getInstance().getCountOfTabs());
    }

    @Test
    public void suggestionsComeFromHistory() throws Exception {
        startBrowser();
        // Both typed pages enter the history that suggestions are drawn from.
        type("example.com/page");
        type("other.org");
        AutoCompleteTextView bar = (AutoCompleteTextView) activity.findViewById(R.id.urlEditText);
        bar.requestFocus();
        bar.setText("exam");
        // Polls for up to 30 × 100 ms, because the suggestions arrive only after a delay.
        for (int i = 0; i < 30 && bar.getAdapter().getCount() == 0; i++) {
            idle(100);
        }
        // Only example.com/page begins with "exam", so other.org is left out.
        assertEquals(1, bar.getAdapter().getCount());
        LBHistoryDBItem item = (LBHistoryDBItem) bar.getAdapter().getItem(0);
        assertEquals("http://example.com/page", item.getUrl());
        // What the drop-down hands on when its first row is clicked.
        bar.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Choosing the suggestion loads its url in the active tab.
        assertEquals("http://example.com/page", shadowPage().getLastLoadedUrl());
    }

    @Test
    public void backForwardAndReloadFollowTheTab() throws Exception {
        startBrowser();
        type("a.com");
        type("b.com");
        View back = activity.findViewById(R.id.buttonBack);
        View forward = activity.findViewById(R.id.buttonForward);
        // The web view's own back list, and a progress step that tells the buttons.
        shadowPage().pushEntryToHistory("http://a.com");
        shadowPage().pushEntryToHistory("http://b.com");
        shadowPage().getWebChromeClient().onProgressChanged(page(), 100);
        assertTrue(back.isEnabled());
        // b.com is the newest entry, so there is nothing to go forward to yet.
        assertFalse(forward.isEnabled());
        click(back);
        assertEquals("http://a.com", page().getOriginalUrl());
        // The page of the back step starts.
        shadowPage().getWebViewClient().onPageStarted(page(), "http://a.com", null);
        // The url bar follows onPageStarted, not the back click itself.
        assertEquals("http://a.com", urlBar());
        assertTrue(forward.isEnabled());
        activity.findViewById(R.id.buttonReload).performClick();
        // Reload loads the current address again.
        assertEquals("http://a.com", shadowPage().getLastLoadedUrl());
        forward.performClick();
        assertEquals("http://b.com", page().getOriginalUrl());
    }

    @Test
    public void linksForOtherAppsLeaveByIntent() throws Exception {
        startBrowser();
        type("example.com");
        ShadowActivity shadow = shadowOf(activity);
        // Clears the welcome-screen intent queued by the first start, so the next read returns the
        // mail intent.
        shadow.getNextStartedActivity();
        // true means the web view does not load the link itself.
        assertTrue(shadowPage().getWebViewClient().shouldOverrideUrlLoading(page(), "mailto:me@example.com"));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:me@example.com", mail.getDataString());
        assertTrue(shadowPage().getWebViewClient().shouldOverrideUrlLoading(page(), "tel:123"));
        assertEquals("tel:123", shadow.getNextStartedActivity().getDataString());
        // Web addresses stay in the web view and start no intent.
        assertFalse(shadowPage().getWebViewClient().shouldOverrideUrlLoading(page(), "https://example.com/x"));
    }

    @Test
    public void alertShowsDialogAndPopupOpensTab() throws Exception {
        startBrowser();
        type("example.com");
        final boolean[] confirmed = new boolean[1];
        JsResult result = new JsResult(r -> confirmed[0] = true);
        // true tells the web view that the client handles the alert itself.
        assertTrue(shadowPage().getWebChromeClient().onJsAlert(page(), "http://example.com", "Hello", result));
        idle(100);
        assertTrue(texts(shownDialog()).contains("Hello"));
        click(((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Pressing OK confirms the result, which is what the page is waiting on.
        assertTrue(confirmed[0]);

        LBWebView opener = page();
        Message msg = new Handler(Looper.getMainLooper()).obtainMessage();
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        msg.obj = transport;
        // The transport in msg.obj is how the new tab's web view is handed back to the opener. The
        // arguments are: not a dialog, and started by a user gesture.
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, msg));
        idle(100);
        assertEquals(2, LBBrowser.getInstance().getCountOfTabs());
        // The tabs button shows the tab count.
        assertEquals("2", ((TextView) activity.findViewById(R.id.tabsButton)).getText().toString());
        // The new tab became the active one, and it is the web view placed in the transport.
        assertSame(page(), transport.getWebView());

        // A page's alert after the browser has let go of its activity still ends.
        WebChromeClient chrome = shadowPage().getWebChromeClient();
        controller.pause().stop().destroy();
        // Cleared so that stopAll does not pause and destroy the same activity a second time.
        controller = null;
        JsResult late = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(opener, "http://example.com", "Late", late));
        // With no activity left, the alert is cancelled rather than left pending.
        assertTrue(shadowOf(late).wasCancelled());
    }

    @Test
    public void downloadAsksForStorageThenGoesToDownloadManager() throws Exception {
        startBrowser();
        type("example.com");
        String url = "http://example.com/files/a.zip";
        // The first pass is denied and the second granted, so only the second can reach the
        // download manager.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // The arguments are the url, user agent, content disposition, mime type and length.
            shadowPage().getDownloadListener().onDownloadStart(url, "ua", "", "application/zip", 10);
            // The system hands the user's answer to the activity.
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
            Intent answered = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer});
            // Goes through the activity's own dispatch method, the path a real permission answer
            // takes, so the activity's result handler runs.
            ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answered));
            idle(200);
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertEquals("The file was not downloaded: no access to storage", snackbarText());
            }
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // A single request: the denied pass queued nothing.
        assertEquals(1, downloads.getRequestCount());
        assertEquals(url, shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void httpsFormOfAnAddressKeepsPortQueryAndFragment() {
        // Only the scheme changes; the port, path, query and fragment are kept as they were.
        assertEquals("https://example.com:8080/a/b?q=1&r=2#top",
                WebUtils.replaceHttpToHttps("http://example.com:8080/a/b?q=1&r=2#top"));
    }
}
