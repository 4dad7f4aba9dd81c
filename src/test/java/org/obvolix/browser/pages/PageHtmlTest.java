package org.obvolix.browser.pages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;
import org.obvolix.browser.BrowserTestBase;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.saved_pages.SavedPage;
import org.obvolix.browser.saved_pages.SavedPagesManager;
import org.obvolix.browser.tabs.LBTabJSInterface;
import org.obvolix.browser.utils.ClipboardUtil;
import org.obvolix.browser.utils.FileUtil;
import org.obvolix.browser.view.SavedPagesActivity;
import org.obvolix.browser.view.source_code.HtmlSourceActivity;
import org.obvolix.browser.view.source_code.HtmlSourceCode;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 (saved pages) and 7 (page source): both take the page's HTML from the gethtml script. */
public class PageHtmlTest extends BrowserTestBase {

    private static final String HTML = "<html><head><title>T</title></head><body><p class=\"a\">It's a/b</p></body></html>";

    private String pageUrl() {
        return "http://127.0.0.1:" + backend.getPort() + "/page.html";
    }

    private WebView openPage() throws InterruptedException {
        activity.openUrl(pageUrl(), false);
        idle(200);
        return LBBrowser.getInstance().getTabsManager().getActiveTab().getWebView();
    }

    /** Plays the gethtml page script: answers with the HTML under the listener id it was given. */
    private static void answerGetHtml(WebView webView, String html) throws InterruptedException {
        String js = shadowOf(webView).getLastLoadedUrl();
        Matcher m = Pattern.compile("lbcl\\.onReturnHTMLSrc\\(\\w+, (\\d+)\\)").matcher(js);
        assertTrue(js, m.find());
        new LBTabJSInterface().onReturnHTMLSrc(html, Integer.parseInt(m.group(1)));
        idle(100);
    }

    @Test
    public void savedPageIsListedOpenedUnderItsAddressAndCleared() throws Exception {
        startBrowser();
        WebView webView = openPage();
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Saved one");
        shadowOf(activity).clickMenuItem(R.id.menu_main_save_page);
        answerGetHtml(webView, HTML);
        List<SavedPage> pages = SavedPagesManager.getInstance().getItems();
        assertEquals(1, pages.size());
        assertEquals(pageUrl(), pages.get(0).getUrl());
        String path = pages.get(0).getFilePath();
        assertEquals(HTML, FileUtil.getFileContent(path));

        shadowOf(activity).clickMenuItem(R.id.menu_main_saved_pages);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        SavedPagesActivity list = Robolectric.buildActivity(SavedPagesActivity.class, request).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listViewSavedPages);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals(pageUrl(), ((TextView) row.findViewById(R.id.urlSavedPage)).getText().toString());
        assertEquals("Saved one", ((TextView) row.findViewById(R.id.titleSavedPage)).getText().toString());
        row.performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(pageUrl(), loaded.baseUrl);
        assertEquals(HTML, loaded.data);

        // "Clear saved pages" from the screen's popup menu empties the list, the table and the files.
        list = Robolectric.buildActivity(SavedPagesActivity.class, request).setup().get();
        list.findViewById(R.id.savedPagesSettingsButton).performClick();
        idle(100);
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] roots = wm.getViewRootNames();
        ListView menu = findListView(wm.getRootView(roots[roots.length - 1]));
        menu.performItemClick(null, 0, 0);
        listView = (ListView) list.findViewById(R.id.listViewSavedPages);
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(0, SavedPagesManager.getInstance().size());
        assertFalse(new File(path).exists());
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageSourceScreenShowsAndCopiesTheHtml() throws Exception {
        startBrowser();
        WebView webView = openPage();
        shadowOf(activity).clickMenuItem(R.id.menu_main_page_source);
        answerGetHtml(webView, HTML);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlSourceActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HtmlSourceActivity> screen = Robolectric.buildActivity(HtmlSourceActivity.class, intent).setup();
        HtmlSourceActivity source = screen.get();
        idle(300);
        // The viewer page gets the HTML as one single-quoted JavaScript string of HTML entities.
        String js = shadowOf((WebView) source.findViewById(R.id.webViewSourceCode)).getLastLoadedUrl();
        Matcher m = Pattern.compile("^javascript:.*setHtmlSource\\('([^'\n]*)'\\)").matcher(js);
        assertTrue(js, m.find());
        assertEquals(HTML, StringEscapeUtils.unescapeHtml4(m.group(1)).trim());

        source.findViewById(R.id.buttonCopySrcToClipboard).performClick();
        assertEquals(HTML, ClipboardUtil.getText(source).trim());
        screen.pause().stop().destroy();
        assertNull(HtmlSourceCode.getInstance().getText());
    }
}
