package org.obvolix.browser.tabs;

/**
 * Receives page and page-script events from a tab's web view. LBTabJSInterface forwards script
 * callbacks here, passing the listener id so a reply can be matched to its request.
 */
public interface IPageEvents {
    void onPageStarted(LBWebView webView, String url);
    void onProgressChanged(LBWebView webView, int progress);
    void onReceivedTitle(LBWebView webView, String title);
    void onPageFinished(LBWebView webView, String url);
    void onSelectText(String text);
    void onReturnSelText(String text, int listenerId);
    void onReturnHTMLSrc(String text, int listenerId);
    void onRequestTransText(String text, boolean onTap);
}
