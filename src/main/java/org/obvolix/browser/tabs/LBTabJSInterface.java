/*
 * Bridge called by page JavaScript through @JavascriptInterface, which WebView invokes on a
 * background thread. Each method forwards to the LBBrowser singleton as IPageEvents and is skipped
 * if there is none.
 */
package org.obvolix.browser.tabs;

import android.webkit.JavascriptInterface;

import org.obvolix.browser.LBBrowser;

public class LBTabJSInterface {

    @JavascriptInterface
    public void onRequestTransText(String texts_in_json, String on_tap) {
        IPageEvents listener = LBBrowser.getInstance();
        if (listener != null) {
            // on_tap arrives as text; Boolean.parseBoolean gives true only for "true" in any
            // letter case, and false for anything else, including null.
            listener.onRequestTransText(texts_in_json, Boolean.parseBoolean(on_tap));
        }
    }

    @JavascriptInterface
    public void onReturnSelText(String text, int listener_id) {
        IPageEvents listener = LBBrowser.getInstance();
        if (listener != null) {
            listener.onReturnSelText(text, listener_id);
        }
    }

    @JavascriptInterface
    public void onReturnSelText(String text) {
        IPageEvents listener = LBBrowser.getInstance();
        if (listener != null) {
            listener.onSelectText(text);
        }
    }

    @JavascriptInterface
    public void onReturnHTMLSrc(String html, int listener_id) {
        IPageEvents listener = LBBrowser.getInstance();
        if (listener != null) {
            listener.onReturnHTMLSrc(html, listener_id);
        }
    }

}
