/*
 * Routes a tab WebView's page-lifecycle and request callbacks to the LBBrowser singleton. When a
 * page starts, the view's tracked URL is updated before the browser is told. When a page finishes,
 * the browser is notified, and if translation is on and wanted for that URL, the translator script
 * is injected under the view's inject lock and memory is then checked. URLs that the browser
 * reports as local app links go to openLocalAppLink from both the navigation hooks and the
 * request-interception hooks. All other URLs, and the four error and auth callbacks, get the
 * default WebViewClient handling.
 */
package org.obvolix.browser.tabs;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.utils.LBMemory;

public class LBWebClient extends WebViewClient {
    public LBWebClient() {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The cast assumes this client is attached only to LBWebView instances, as LBWebView's
        // constructor does; any other WebView would throw ClassCastException here.
        LBWebView vw = (LBWebView)view;
        LBBrowser lbro = LBBrowser.getInstance();
        lbro.onPageFinished(vw, url);

        if (lbro.translatorIsON() && lbro.needTranslatePage(url)) {
            // Holding the view's inject lock makes injection and the memory check one step with
            // respect to any other code that synchronises on the same lock object.
            synchronized (vw.getInjectLock()){
                vw.injectLBJS();

                LBMemory.checkMemory();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LBWebView lbvw = (LBWebView)view;
        // LBWebView.getUrl returns this stored value, so setting it here keeps it in step with
        // navigations the page starts itself, such as link clicks and redirects.
        lbvw.setUrl(url);
        LBBrowser.getInstance().onPageStarted(lbvw, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LBBrowser lbro = LBBrowser.getInstance();
        if (lbro.isLocalAppLink(url)) {
            lbro.openLocalAppLink(url);
            // Returning true stops the WebView from loading the link itself.
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * API 24+ form of the same check, taking the URL from the request object.
     */
    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        LBBrowser lbro = LBBrowser.getInstance();
        if (lbro.isLocalAppLink(url)) {
            lbro.openLocalAppLink(url);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        LBBrowser lbro = LBBrowser.getInstance();
        if (lbro.isLocalAppLink(url)) {
            lbro.openLocalAppLink(url);
            // An empty text/plain response replaces the real fetch, so the WebView gets no content
            // for a local app link while the browser opens it.
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * API 21+ form of the interception check; a local app link gets the same empty response as
     * above.
     */
    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        LBBrowser lbro = LBBrowser.getInstance();
        String url = request.getUrl().toString();
        if (lbro.isLocalAppLink(url)) {
            lbro.openLocalAppLink(url);
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * The overrides below only delegate to the default WebViewClient behaviour.
     */
    @Override
    public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }
}
