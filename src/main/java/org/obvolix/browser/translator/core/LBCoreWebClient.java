package org.obvolix.browser.translator.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the translator core page: the end of its load completes the core's finish-load
 * listener (set by LBCoreManager before loadData).
 */
public class LBCoreWebClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (view instanceof LBCoreWebView) {
            ((LBCoreWebView) view).completeFinishLoadListener();
        }
    }
}
