/*
 * Chrome client for the tab web views that forwards progress and titles to the browser and then on
 * to the tabs. It injects the script into a page that the browser says needs translating, shows
 * JavaScript alerts as dialogs, adds titled pages to history when history saving is on, and opens
 * window requests in a new blank tab.
 */
package org.obvolix.browser.tabs;

import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.commons.lang3.StringUtils;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.view.MainActivity;

public class LBWebChromeClient extends WebChromeClient {

    private boolean mAddedToHistory;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Every web view using this client is expected to be an LBWebView; the casts fail
        // otherwise.
        LBWebView lbwv = (LBWebView)view;
        injectJSIfNeeded(lbwv, newProgress);
        LBBrowser.getInstance().onProgressChanged(lbwv, newProgress);
    }

    private void injectJSIfNeeded(final LBWebView view, int newProgress)
    {
        LBBrowser brow = LBBrowser.getInstance();

        if(brow.translatorIsON()) {
            if (brow.needTranslatePage(view.getUrl())){
                // The check is repeated on each progress call of 80 or more, so the script may be
                // injected more than once per load; the per-view lock keeps injections from
                // running at the same time.
                synchronized (view.getInjectLock()) {
                    if(newProgress >= 80 )
                        view.injectLBJS();
                }
            }
        }
    }

    private void addToHistory(WebView view)
    {
        LBWebView wv = (LBWebView)view;

        String title = wv.getTitle();
        // Pages without a title are not recorded; each new non-empty title received adds an item.
        if(!StringUtils.isEmpty(title))
        {
            LBBrowser lbro = LBBrowser.getInstance();
            lbro.addNewHistoryItem(wv.getUrl(), title, null);

            mAddedToHistory = true;
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        LBBrowser brow = LBBrowser.getInstance();
        MainActivity activity = brow.getActivity();
        // With no activity to show the dialog on, the alert is cancelled so the page goes on.
        if(activity != null)
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.js_dialog_title))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog cannot be cancelled, so OK is the only way the
                                    // page's script continues.
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();
        else
            result.cancel();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        super.onJsPrompt(view, url, message, defaultValue, result);
        // Returning false leaves the prompt to the web view's default handling.
        return false;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        LBBrowser.getInstance().onReceivedTitle((LBWebView) view, title);
        if(LBSettings.getInstance().isSaveHistory()) {
            addToHistory(view);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        boolean res = false;
        // The new window's page goes into a fresh blank tab that becomes active; sending the
        // message hands its web view to the opener.
        WebView.WebViewTransport transport = (WebView.WebViewTransport)(resultMsg.obj);
        if(transport!=null) {
            LBBrowser bro = LBBrowser.getInstance();
            LBTab tab = bro.addBlankTabWithEmptyPage();

            if(tab!=null) {
                transport.setWebView(tab.getWebView());
                resultMsg.sendToTarget();
                res = true;
            }
        }

        // False means no window was created, e.g. when the message carries no transport.
        return res;
    }
}
