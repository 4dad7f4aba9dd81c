package org.obvolix.browser.browse;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.obvolix.browser.BrowserTestBase;
import org.obvolix.browser.R;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** What only the browse tests share: typing in the URL bar and the active tab's page. */
abstract class BrowseTestBase extends BrowserTestBase {

    /**
     * Types the text into the URL bar and sends the IME "go" action; returns the address the
     * active tab's web view was told to load, then lets the page load (and its scripts run).
     */
    protected String type(String text) throws InterruptedException {
        TextView bar = (TextView) activity.findViewById(R.id.urlEditText);
        bar.setText(text);
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Read before idling, so this is the address the bar's "go" asked for, before the page's
        // own scripts can load anything else.
        String loaded = shadowPage().getLastLoadedUrl();
        // The device lays the page out in its container; Robolectric's WebView keeps a zero frame.
        page().setRight(activity.getWebViewContainer().getWidth());
        page().setBottom(activity.getWebViewContainer().getHeight());
        // Gives the page time to load and its scripts time to run, so callers see the page
        // finished.
        idle(200);
        return loaded;
    }

    protected ShadowWebView shadowPage() {
        return shadowOf(page());
    }

    /**
     * Reads the bar afresh on each call, so it shows whatever the browser last put there.
     */
    protected String urlBar() {
        return ((TextView) activity.findViewById(R.id.urlEditText)).getText().toString();
    }
}
