/*
 * Tests the two features that take a page's HTML from the gethtml page script: saving a page and
 * viewing its source. answerGetHtml plays the script's part by calling onReturnHTMLSrc with the
 * listener id found in the last script the web view ran, so each answer reaches the request the
 * menu action made. A saved page is checked in the stored file, the saved-pages list, the file URL
 * the list returns, the reload under the page's own address, and the clear action. The source
 * viewer receives the HTML as a javascript: URL, and shownSource undoes its escaping to compare
 * the text shown with the input.
 */
package org.obvolix.browser.pages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;
import org.obvolix.browser.BrowserTestBase;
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

/** Saved pages and the page source: both take the page's HTML from the gethtml script. */
public class PageHtmlTest extends BrowserTestBase {

    /**
     * Holds double quotes, an apostrophe and a slash, the characters that must be escaped inside
     * the viewer's single-quoted string.
     */
    private static final String HTML = "<html><head><title>T</title></head><body><p class=\"a\">It's a/b</p></body></html>";

    /** Plays the gethtml page script: answers with the HTML under the listener id it was given. */
    private static void answerGetHtml(WebView webView, String html) throws InterruptedException {
        new LBTabJSInterface().onReturnHTMLSrc(html, listenerIdOfLastScript(webView, "onReturnHTMLSrc"));
        idle(100);
    }

    @Test
    public void savedPageIsListedOpenedUnderItsAddressAndCleared() throws Exception {
        startBrowser();
        WebView webView = openBackendPage();
        // Reporting a title through the chrome client gives the saved entry its title, "Saved
        // one".
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Saved one");
        clickMenuItem(R.id.menu_main_save_page);
        answerGetHtml(webView, HTML);
        List<SavedPage> pages = SavedPagesManager.getInstance().getItems();
        assertEquals(1, pages.size());
        assertEquals(backendPageUrl(), pages.get(0).getUrl());
        String path = pages.get(0).getFilePath();
        // The saved file holds the HTML exactly as the script returned it.
        assertEquals(HTML, FileUtil.getFileContent(path));

        clickMenuItem(R.id.menu_main_saved_pages);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        SavedPagesActivity list = Robolectric.buildActivity(SavedPagesActivity.class, request).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listViewSavedPages);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals(backendPageUrl(), ((TextView) row.findViewById(R.id.urlSavedPage)).getText().toString());
        assertEquals("Saved one", ((TextView) row.findViewById(R.id.titleSavedPage)).getText().toString());
        click(row);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // A file URL of the absolute path, with no host taken from the path's first folder.
        assertEquals(path, Uri.parse(shadowOf(list).getResultIntent().getStringExtra(SavedPagesActivity.LOCAL_PAGE_RESULT)).getPath());
        // The result goes back through the original request. The main activity then loads the
        // file's content with loadDataWithBaseURL, using the page's own address as the base URL.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(backendPageUrl(), loaded.baseUrl);
        assertEquals(HTML, loaded.data);

        // "Clear saved pages" from the screen's popup menu empties the list, the table and the files.
        list = Robolectric.buildActivity(SavedPagesActivity.class, request).setup().get();
        // A fresh list screen is needed because picking a row finished the previous one.
        click(list.findViewById(R.id.savedPagesSettingsButton));
        clickPopupMenuItem(0);
        listView = (ListView) list.findViewById(R.id.listViewSavedPages);
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(0, SavedPagesManager.getInstance().size());
        assertFalse(new File(path).exists());
    }

    /** Opens the source screen from the main menu for a page whose script answers with the HTML. */
    private ActivityController<HtmlSourceActivity> openSourceScreen(String html) throws Exception {
        startBrowser();
        WebView webView = openBackendPage();
        clickMenuItem(R.id.menu_main_page_source);
        answerGetHtml(webView, html);
        // The source screen is started as a plain activity, not for a result.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlSourceActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HtmlSourceActivity> screen = Robolectric.buildActivity(HtmlSourceActivity.class, intent).setup();
        idle(300);
        return screen;
    }

    /**
     * The text the viewer page shows: it gets the HTML as one single-quoted JavaScript string, whose
     * backslash escapes JavaScript reads, and html_source.html turns &#13; into a line break and
     * lets innerHTML decode the other entities.
     */
    private static String shownSource(HtmlSourceActivity source) {
        String js = shadowOf((WebView) source.findViewById(R.id.webViewSourceCode)).getLastLoadedUrl();
        // Captures the argument of setHtmlSource('...'); the match fails if it holds any
        // apostrophe or raw newline, even an escaped one, so these must arrive in another form.
        Matcher m = Pattern.compile("^javascript:.*setHtmlSource\\('([^'\n]*)'\\)").matcher(js);
        assertTrue(js, m.find());
        // Reads every backslash pair: \n becomes a newline, \t a tab, and anything else its second
        // character, e.g. \\ gives \ and \/ gives /.
        Matcher escape = Pattern.compile("\\\\(.)").matcher(m.group(1));
        StringBuffer value = new StringBuffer();
        while (escape.find()) {
            String c = escape.group(1);
            // quoteReplacement keeps a backslash or $ in the replacement from being read as a
            // group reference.
            escape.appendReplacement(value, Matcher.quoteReplacement(c.equals("n") ? "\n" : c.equals("t") ? "\t" : c));
        }
        escape.appendTail(value);
        // &#13; becomes a line break before the other entities such as &lt; are decoded; the trim
        // ignores whitespace at either end.
        return StringEscapeUtils.unescapeHtml4(value.toString().replace("&#13;", "\n")).trim();
    }

    @Test
    public void pageSourceScreenShowsAndCopiesTheHtml() throws Exception {
        ActivityController<HtmlSourceActivity> screen = openSourceScreen(HTML);
        HtmlSourceActivity source = screen.get();
        assertEquals(HTML, shownSource(source));

        click(source.findViewById(R.id.buttonCopySrcToClipboard));
        // The copy is compared trimmed, as shownSource compares the viewer's text.
        assertEquals(HTML, ClipboardUtil.getText(source).trim());
        screen.pause().stop().destroy();
        // Destroying the screen must clear the HTML held by the shared HtmlSourceCode.
        assertNull(HtmlSourceCode.getInstance().getText());
    }

    @Test
    public void pageSourceScreenShowsBackslashesAndLineBreaksExactly() throws Exception {
        // Mixes real newlines, a regex backslash, non-ASCII letters and a literal backslash-n, all
        // of which must round-trip unchanged.
        String html = "<html><body><script>\nvar price = /\\d+ руб/;\nvar lines = text.split(\"\\n\");\n</script></body></html>";
        assertEquals(html, shownSource(openSourceScreen(html).get()));
    }
}
