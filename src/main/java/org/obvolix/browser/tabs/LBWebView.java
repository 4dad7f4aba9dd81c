/*
 * Provides the WebView for a browser tab, configures it, and tracks its own current URL instead of
 * the platform's. The constructor sets web settings and cache behaviour, attaches LBWebClient and
 * LBWebChromeClient, adds a JavaScript bridge, and sets a download listener that asks for storage
 * permission before queuing a DownloadManager request. loadUrl serves saved local pages from disk
 * through loadDataWithBaseURL when a base URL is known. Other loads go through superLoadUrl, which
 * records mCurrentUrl unless the URL is a javascript: snippet. The translator script and its
 * control calls are sent through runJS as javascript: URLs, so they never change the tracked URL.
 */
package org.obvolix.browser.tabs;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEvent;
import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.notifications.LBNotificationManager;
import org.obvolix.browser.notifications.OperStatus;
import org.obvolix.browser.saved_pages.SavedPagesManager;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.translator.core.LBTransDir;
import org.obvolix.browser.utils.FileUtil;
import org.obvolix.browser.utils.PermissionRequester;
import org.obvolix.browser.utils.WebUtils;
import org.obvolix.browser.view.LBActionModeCallback;
import org.obvolix.browser.view.MainActivity;

public class LBWebView extends WebView {
    /**
     * Lock returned by getInjectLock; LBWebClient synchronises on it while injecting the
     * translator script.
     */
    private final Object mInjectLock = new Object();
    private Bitmap mIcon;
    private LBTabJSInterface mJSInterface;
    private int mProgress;
    /**
     * URL reported by getUrl and reused by reload. Page-start callbacks set it through setUrl, and
     * loads set it too, but runJS and the header-taking loadUrl leave it as is.
     */
    private String mCurrentUrl;
    private String mLBJSString;
    /**
     * Created only on API 23 and later; startActionMode wraps the platform callback with it.
     */
    private LBActionModeCallback mActionModeCallback;

    public LBWebView(Context ctx) {
        super(ctx);

        //установка прав и разрешений
        WebSettings webSettings = this.getSettings();
        // Strips the "; wv" token from the default user agent, so requests send the string without
        // that marker.
        webSettings.setUserAgentString(webSettings.getUserAgentString().replace("; wv", ""));
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Applies the saved-cache preference. This also switches database storage, app cache and
        // form saving on or off, so false overrides the setDatabaseEnabled(true) above.
        setSaveCache(LBSettings.getInstance().isSaveCache());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        //Устанавливаем клиентов
        setWebChromeClient(new LBWebChromeClient());
        // LBWebClient casts the view back to LBWebView, so this client relies on being attached to
        // this class.
        setWebViewClient(new LBWebClient());

        //Устанавливаем JavaScript интерфейс
        mJSInterface = new LBTabJSInterface();
        // Exposes the bridge object to page scripts under the name in LBConst.TRANS.CL_WV_ID.
        addJavascriptInterface(mJSInterface, LBConst.TRANS.CL_WV_ID);

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                final MainActivity activity = LBBrowser.getActivity();
                // The callback receives the grant result as an Integer in the notification data. A
                // grant starts the download; anything else shows a storage-permission error
                // snackbar.
                LBEListener cback = new LBEListener(true, new LBEvent() {
                    @Override
                    public void onResult(LBNotification notif) {
                        Integer grantResult = (Integer) notif.getData();

                        if (grantResult.intValue() == PackageManager.PERMISSION_GRANTED) {
                            downloadFile(url);
                        } else {
                            createNotifForNotPermission(OperStatus.Operation.PERMISSION_SD_ERROR, activity.getString(R.string.perm_sd_error));
                        }
                    }
                });

                boolean permGranted = PermissionRequester.isPermissionGranted(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        activity.getString(R.string.perm_need_access_sd), cback);
                // Only this branch and the callback above call downloadFile, so without permission
                // the download waits for a granted result.
                if (permGranted) {
                    downloadFile(url);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActionModeCallback = new LBActionModeCallback();
        }
    }

    /**
     * Releases the tab's hooks. clearCache(false) clears the in-memory cache but keeps disk files;
     * the bridge reference is dropped and both clients are detached, so no further page callbacks
     * reach LBBrowser.
     */
    public void free() {
        super.clearCache(false);

        mJSInterface = null;

        setWebChromeClient(null);
        setWebViewClient(null);
    }

    private void downloadFile(String url) {
        try {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDescription(uri.getLastPathSegment());
            request.setTitle(uri.getLastPathSegment());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            DownloadManager manager = (DownloadManager) LBBrowser.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes selection action modes through LBActionModeCallback, which wraps the platform
     * callback. With no parent there is nothing to start the mode on, so null is returned. If the
     * parent lacks the typed startActionModeForChild, the AbstractMethodError leads to the untyped
     * form.
     */
    @TargetApi(23)
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }
        mActionModeCallback.setNativeCallback(callback);
        try {
            return parent.startActionModeForChild(this, mActionModeCallback, type);
        } catch (AbstractMethodError e) {
            return parent.startActionModeForChild(this, mActionModeCallback);
        }
    }

    /**
     * Progress is stored by the caller rather than read from the WebView, so getProgress returns
     * the last value set, or 0 before any update.
     */
    public void setProgress(int progress) {
        mProgress = progress;
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    public synchronized Object getInjectLock(){
        return mInjectLock;
    }

    /**
     * Storage paths are set only when saving is on, and releases before KitKat also get a private
     * database directory. Third-party cookies are accepted on Lollipop and later whatever isSave
     * is. The last three flags follow isSave.
     */
    public void setSaveCache(boolean isSave) {
        WebSettings webSettings =  this.getSettings();
        if (isSave) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String databasePath = this.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
                webSettings.setDatabasePath(databasePath);
            }
            webSettings.setAppCachePath(this.getContext().getCacheDir().getAbsolutePath());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
        webSettings.setDatabaseEnabled(isSave);
        webSettings.setAppCacheEnabled(isSave);
        webSettings.setSaveFormData(isSave);
    }

    /**
     * Clears disk and memory cache, form data, back/forward history, find-in-page matches and
     * remembered SSL decisions.
     */
    public void clearAllCache() {
        this.clearCache(true);
        this.clearFormData();
        this.clearHistory();
        this.clearMatches();
        this.clearSslPreferences();
    }

    public void clearMemoryCache() {
        this.clearCache(false);
    }

    /**
     * Returns the tracked URL, not the platform's. For a saved page this is the file URL given to
     * loadUrl rather than the base URL the HTML was rendered with, and it is null before any load.
     */
    @Override
    public @Nullable String getUrl(){
        return mCurrentUrl;
    }

    /**
     * isJS keeps javascript: snippets from replacing the tracked URL.
     */
    private void superLoadUrl(String url, boolean isJS) {
        if (!isJS && mCurrentUrl != url) {
            mCurrentUrl = url;
        }
        super.loadUrl(url);
    }

    /**
     * The tracked URL becomes the local file URL while the HTML is rendered against baseUrl, so
     * relative links in the saved page resolve against that base.
     */
    private void superLoadDataWithBaseUrl(String baseUrl, String data, String fileUrl) {
        if (mCurrentUrl != fileUrl) {
            mCurrentUrl = fileUrl;
        }
        super.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
    }

    public void setUrl(String url) {
        mCurrentUrl = url;
    }

    /**
     * A local address whose file exists and has a saved base URL is read from disk and loaded as
     * HTML; if that file reads as empty, nothing is loaded. A local address with no file or no
     * base URL, and every other URL, loads normally and becomes the tracked URL.
     */
    @Override
    public void loadUrl(@NonNull String url) {
        if (WebUtils.isLocalAddr(url)) {
            String filePath = FileUtil.getFilePathFromFileUrl(url);
            String baseUrl = SavedPagesManager.getInstance().getBaseUrlByFilePath(filePath);
            if (FileUtil.fileExists(filePath) && baseUrl != null) {
                String data = FileUtil.getFileContent(filePath);
                if (StringUtils.isNotEmpty(data)) {
                    superLoadDataWithBaseUrl(baseUrl, data, url);
                }
            } else {
                superLoadUrl(url, false);
            }
        } else {
            superLoadUrl(url, false);
        }
    }

    /**
     * Skips URL tracking, so a load with extra headers leaves getUrl unchanged.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Reloads through loadUrl with the tracked URL, so a saved page is read from disk again
     * instead of the platform reloading its data.
     */
    @Override
    public void reload() {
        loadUrl(mCurrentUrl);
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    /**
     * Runs a javascript: URL without touching the tracked URL.
     */
    public void runJS(String js) {
        superLoadUrl(js, true);
    }

    /**
     * Builds the inject script with the current translator parameters, then runs it inside an
     * immediately invoked function so its top-level variables stay local to that call.
     */
    public void injectLBJS() {
        mLBJSString = LBBrowser.getJS(R.raw.inject, getMapParamsForTranslator());

        runJS("javascript:(function() {" + mLBJSString + "})();");
    }

    /**
     * The callback supplies the parameters the gethtml script is built with; a null callback does
     * nothing.
     */
    public void getHTML(LBEListener callback) {
        if (callback != null) {
            runJS("javascript:(function() {" +
                    LBBrowser.getJS(R.raw.gethtml, callback.getPreparedParamsForJS()) + "})();");
        }
    }

    public void selectedText(LBEListener callback) {
        runJS("javascript:(function() {" +
                LBBrowser.getJS(R.raw.selected, callback.getPreparedParamsForJS()) + "})();");
    }

    /**
     * This call and the translator toggles below invoke page functions by name; each passes 'true'
     * or 'false' as a string, not a boolean.
     */
    public void clearSelection() {
        runJS("javascript:(function(){clearSelection();})();");
    }

    public void setTranslatorOFF() {
        runJS("javascript:(function(){setLbTransOFF('true');})();");
    }

    public void setTranslatorON() {
        runJS("javascript:(function(){setLbTransOFF('false');})();");
    }

    public void hideTransButton() {
        runJS("javascript:(function(){setHiddenLbTrBtn('true');})();");
    }

    public void showTransButton() {
        runJS("javascript:(function(){setHiddenLbTrBtn('false');})();");
    }

    /**
     * The title is placed between single quotes in the script text.
     */
    public void setTransButtonTitle(String title) {
        if (title != null) {
            runJS("javascript:(function(){setLbTrBtnTitle('" + title + "');})();");
        }
    }

    /**
     * Each value is wrapped in single quotes so it goes into the script as a JS string literal;
     * for example, with the translator on, lbtrOFF becomes 'false'. An empty target language code
     * falls back to LBConst.TRANS.TR_ACTION_TITLE.
     */
    private static Map<String, String> getMapParamsForTranslator() {
        LBBrowser browser = LBBrowser.getInstance();
        LBTransDir transDir = LBBrowser.getDefaultTransDir();
        String buttonTitle = transDir.getToLangCode();
        Map<String, String> map = new HashMap<>();
        map.put("lbtrOFF", "'" + Boolean.toString(!browser.translatorIsON()) + "'");
        map.put("hideTrButton", "'" + Boolean.toString(browser.isHiddenInlineTransButton()) + "'");
        map.put("trBtnTitle", "'" + (StringUtils.isNotEmpty(buttonTitle) ? buttonTitle : LBConst.TRANS.TR_ACTION_TITLE) + "'");
        return map;
    }

    /**
     * Shows a long, high-priority error snackbar with no delay, carrying the given operation code
     * as its status.
     */
    private void createNotifForNotPermission(int operCode, String alertMes) {
        LBNotification notif = new LBNotification();
        notif.setPriority(LBNotification.Priority.HIGH);
        notif.setVisible(true);
        notif.setDuration(LBNotification.Duration.Long);
        notif.setText(alertMes);
        notif.setDelay(0);
        notif.setPlace(LBNotification.Place.Snackbar);
        notif.setStatus(OperStatus.makeError(operCode));

        LBNotificationManager.getInstance().showNotification(notif);
    }
}
