/*
 * Runs the browser as one process-wide coordinator: a single instance built from the main activity
 * holds the settings, servers, tabs, history, saved pages and translator in static fields.
 * Everything else reaches them through this class. loadAsync must finish before translation works:
 * it loads the server list, fetches the injected page script and loads the translator on an IO
 * thread, then reports one notification to the caller. Page events from web views arrive through
 * the IPageEvents callbacks and are forwarded to the tabs manager or turned into translation
 * requests. Those requests end in a dialog or the quick-translate panel. free() tears the shared
 * state down so a later getInstance(activity) can rebuild it.
 */
package org.obvolix.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.marcoscg.headerdialog.HeaderDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.history.LBHistoryDBItem;
import org.obvolix.browser.history.LBHistoryManager;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEListeners;
import org.obvolix.browser.listeners.LBEvent;
import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.notifications.LBNotificationManager;
import org.obvolix.browser.notifications.LBSimpleDialogData;
import org.obvolix.browser.notifications.OperStatus;
import org.obvolix.browser.notifications.OperStatus.Operation;
import org.obvolix.browser.notifications.TransSelTextSnackbar;
import org.obvolix.browser.saved_pages.SavedPagesManager;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.srvs.LBServer;
import org.obvolix.browser.srvs.LBServers;
import org.obvolix.browser.tabs.IPageEvents;
import org.obvolix.browser.tabs.LBTab;
import org.obvolix.browser.tabs.LBTabsManager;
import org.obvolix.browser.tabs.LBWebView;
import org.obvolix.browser.translator.ITranslator;
import org.obvolix.browser.translator.LBTranslatorFactory;
import org.obvolix.browser.translator.PlaceTransText;
import org.obvolix.browser.translator.TransUtil;
import org.obvolix.browser.translator.core.LBTransDir;
import org.obvolix.browser.utils.ClipboardUtil;
import org.obvolix.browser.utils.DimUtil;
import org.obvolix.browser.utils.FileUtil;
import org.obvolix.browser.utils.GetAutocompSearchItemsGl;
import org.obvolix.browser.utils.GetAutocompSearchItemsYandex;
import org.obvolix.browser.utils.IGetAutocompSearchItems;
import org.obvolix.browser.utils.LBAPIUtil;
import org.obvolix.browser.utils.LBLocale;
import org.obvolix.browser.utils.LBThreads;
import org.obvolix.browser.utils.LBViewUtil;
import org.obvolix.browser.utils.TimeUtil;
import org.obvolix.browser.utils.WebUtils;
import org.obvolix.browser.view.MainActivity;
import org.obvolix.browser.view.urlsearchbar.IUrlSearchItem;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements IPageEvents so web views can report page progress, selections and script results back
 * to the browser.
 */
public class LBBrowser implements IPageEvents {

    /**
     * Single shared instance; it stays null until the first getInstance(activity) and again after
     * free().
     */
    private static LBBrowser mInstance = null;
    /**
     * Activity used for resources, UI-thread posting and view callbacks; later
     * getInstance(activity) calls never replace it while an instance exists.
     */
    private static MainActivity mActivity;
    /**
     * Set only when loadAsync delivers a success notification; free() resets it.
     */
    private static boolean mIsLoaded;
    private static LBDBManager mDBManager;
    private static LBSettings mSettings;
    private static ITranslator mTranslator;
    /**
     * Page scripts keyed by raw resource id; an empty or null value marks a script that is not yet
     * available.
     */
    private static HashMap<Integer, String> mScripts;
    private static LBServers mServers;
    private static LBTabsManager mTabsManager;
    private static LBHistoryManager mHistoryManager;
    private static SavedPagesManager mSavePageMngr;
    /**
     * The only per-instance field; it holds the running load chain so a repeated loadAsync or
     * free() can cancel it.
     */
    private Subscription mLoadSubscription;

    private LBBrowser() {
    }

    /**
     * Builds the shared state only on the first call; later calls return the same instance and
     * ignore their argument. The order matters: mActivity must be set before prepareScripts reads
     * raw resources and initCookies creates the sync manager. mSettings must exist before
     * initCookies checks the save-cache flag.
     */
    public static LBBrowser getInstance(MainActivity activity) {
        if (mInstance == null) {
            mInstance = new LBBrowser();
            mActivity = activity;
            mDBManager = LBDBManager.getInstance(activity);
            mSettings = LBSettings.getInstance();
            mSettings.initDefaultTransDir();
            mServers = LBServers.getInstance();
            prepareScripts();
            mTabsManager = LBTabsManager.getInstance();
            // A blank tab is created at construction, so the tab set is never empty when the
            // activity first asks for it.
            mTabsManager.addBlankTab();
            mHistoryManager = LBHistoryManager.getInstance();
            mSavePageMngr = SavedPagesManager.getInstance();
            initCookies();
        }
        return mInstance;
    }

    /**
     * Loads servers, the injected script and the translator in sequence on an IO thread, then
     * completes the listener with exactly one notification. On success that is a LOAD_TRANSLATOR
     * success; otherwise it is the error for whichever stage failed. A previous chain still
     * running is cancelled first, so only the latest caller is answered.
     */
    public void loadAsync(final LBEListener listener) {
        if (mLoadSubscription != null && !mLoadSubscription.isUnsubscribed()) {
            mLoadSubscription.unsubscribe();
        }
        mLoadSubscription = Observable.create(new Observable.OnSubscribe<LBNotification>() {
            @Override
            public void call(Subscriber<? super LBNotification> subscriber) {
                // The "initializing" notification goes up before any network work, so the user
                // sees progress while the later stages block.
                LBNotification loadNotification = createNotifForLoading(Operation.LOAD_TRANSLATOR);
                LBNotificationManager.getInstance().showNotification(loadNotification);
                // The callback ignores the check's result, so loading continues whether or not the
                // connection check passes.
                WebUtils.checkNetworkConnection(mActivity, true, new LBEListener(false, new LBEvent() {
                    @Override
                    public void onResult(LBNotification result) {
                    }
                }));
                // Loading is skipped when servers are already present, and the second test decides
                // whether the attempt succeeded.
                if (!mServers.isLoaded()) {
                    mServers.load(mActivity);
                }
                if (!mServers.isLoaded()) {
                    LBNotification notif = createNotifForError(Operation.LOAD_SERVERS);
                    subscriber.onNext(notif);
                    subscriber.onCompleted();
                } else {
                    // Backend settings are requested here, but nothing in this chain waits for
                    // them or uses their result.
                    mSettings.loadFromBackendAsync(mActivity);
                    // The inject script starts as an empty string in prepareScripts, so on a fresh
                    // start this test is false and the script is fetched from the servers.
                    if (!isLoadedScripts()) {
                        loadScriptsSync();
                    }
                    if (!isLoadedScripts()) {
                        LBNotification notif = createNotifForError(Operation.LOAD_SCRIPTS);
                        subscriber.onNext(notif);
                        subscriber.onCompleted();
                    } else {
                        mTranslator = LBTranslatorFactory.getTranslator(mActivity);
                        if (!mTranslator.isLoaded()) {
                           // When the translator has to load, the notification is emitted from its
                           // callback, so the chain completes only after that callback runs.
                           mTranslator.load(mActivity, new LBEListener(true, new LBEvent() {
                               @Override
                               public void onResult(LBNotification result) {
                                    if (result != null && !result.isError()) {
                                        // Languages in the default direction are refreshed and
                                        // saved before success is reported, so listeners see the
                                        // updated direction.
                                        updateLangsInDefaultTransDir();
                                        subscriber.onNext(createNotifForSuccess(Operation.LOAD_TRANSLATOR, null, null));
                                        subscriber.onCompleted();
                                    } else {
                                        LBNotification notif = createNotifForError(Operation.LOAD_TRANSLATOR);
                                        subscriber.onNext(notif);
                                        subscriber.onCompleted();
                                    }
                               }
                           }));
                        } else {
                            updateLangsInDefaultTransDir();
                            subscriber.onNext(createNotifForSuccess(Operation.LOAD_TRANSLATOR, null, null));
                            subscriber.onCompleted();
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<LBNotification>() {
            @Override
            public void call(LBNotification result) {
                LBEListeners.completeListener(listener, result, mActivity);
                // Error notifications reach the listener too, but only a success marks the browser
                // as loaded.
                if (result.isSuccess()) {
                    mIsLoaded = true;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LBNotification notif = createNotifForError(Operation.LOAD_SERVERS);
                LBEListeners.completeListener(listener, notif, mActivity);
            }
        });
    }
    public String getStartUrl() {
        return mSettings.getStartPage();
    }

    /**
     * Returns null before the first getInstance(activity) and after free(), so callers outside the
     * activity path must be ready for null.
     */
    public static LBBrowser getInstance() {
        return mInstance;
    }

    /**
     * Cancels loading and releases every shared manager, then clears the instance so the next
     * getInstance(activity) rebuilds everything. Cookies are removed before mSettings is cleared,
     * because the save-cache flag is read from it. mScripts is left as is, and prepareScripts
     * replaces it on rebuild.
     */
    public void free() {
        mIsLoaded = false;
        if (mLoadSubscription != null && !mLoadSubscription.isUnsubscribed()) {
            mLoadSubscription.unsubscribe();
            mLoadSubscription = null;
        }
        if(!mSettings.isSaveCache()) {
            removeCookies();
        }
        mSettings = null;
        if(mTranslator != null) {
            mTranslator.free();
        }
        mTranslator = null;
        if(mDBManager != null) {
            mDBManager.free();
        }
        mDBManager = null;
        if(mSavePageMngr != null) {
            mSavePageMngr.free();
        }
        mSavePageMngr = null;
        mServers.free();
        mServers = null;
        mHistoryManager.free();
        mHistoryManager = null;
        mTabsManager.free();
        mTabsManager = null;
        mActivity = null;
        mInstance = null;
    }

    public static void freeMemory() {
        mTabsManager.freeMemory();
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * Before Lollipop a CookieSyncManager instance must exist before CookieManager is used. When
     * cache saving is off, stored cookies are wiped on every call, and cookies are then accepted
     * for the new session.
     */
    private static void initCookies() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mActivity);
        }
        if(!mSettings.isSaveCache()) {
            removeCookies();
        }
        acceptCookies();
    }

    public static void acceptCookies() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Lollipop and later use the asynchronous removeAllCookies with no callback; older versions
     * use the deprecated synchronous call.
     */
    public static void removeCookies() {
        CookieManager cMngr = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cMngr.removeAllCookies(null);
        } else {
            cMngr.removeAllCookie();
        }
    }

    /**
     * Wipes cookies, cached tab data and the history list together; the saved-history and
     * save-cache settings are left unchanged.
     */
    public static void clearCacheAndHistory() {
        removeCookies();
        mTabsManager.clearAllCache();
        mHistoryManager.clear();
    }

    public void onResume() {
        startSyncCookies();
    }

    public void onPause() {
        stopSyncCookies();
    }

    /**
     * Cookie syncing is only managed manually before Lollipop; later versions persist cookies on
     * their own, so this does nothing there. Failures while starting sync are swallowed.
     */
    private static void startSyncCookies() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                CookieSyncManager cm = CookieSyncManager.createInstance(mActivity);
                cm.startSync();
            } catch (Exception e) {
            }
        }
    }

    private static void stopSyncCookies() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cm = CookieSyncManager.createInstance(mActivity);
            cm.stopSync();
        }
    }

    public static ITranslator getTranslator() {
        return mTranslator;
    }

    public static boolean wasInitialized() {
        return mInstance != null;
    }

    public LBTabsManager getTabsManager() {
        return mTabsManager;
    }

    public ViewGroup getQuickTransView() {
        return mActivity.getQuickTransView();
    }

    /**
     * inject is registered empty on purpose: it is not bundled here and is filled by
     * loadScriptsSync from a server. The other two are read from raw resources.
     */
    private static void prepareScripts() {
        mScripts = new HashMap<>();
        mScripts.put(R.raw.inject, "");
        mScripts.put(R.raw.selected, getScriptStringFromResId(R.raw.selected));
        mScripts.put(R.raw.gethtml, getScriptStringFromResId(R.raw.gethtml));
    }

    /**
     * Reads the whole raw resource into one buffer sized by available() and decodes it with the
     * platform charset; any IOException yields an empty string, which isLoadedScripts treats as a
     * missing script.
     */
    private static String getScriptStringFromResId(int resId) {
        InputStream stream = mActivity.getResources().openRawResource(resId);
        String result = "";
        try {
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            result = new String(buffer);
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Substitutes every "{key}" placeholder in the stored script with its value. For example,
     * params {id=7} turn "f({id})" into "f(7)". An unknown resource id yields an empty string
     * rather than null, and a null map returns the template unchanged.
     */
    public static String getJS(int resId, Map<String, String> params) {
        String jsTemplate = mScripts.get(resId);
        if (jsTemplate != null) {
            if (params != null) {
                for (String k : params.keySet()) {
                    jsTemplate = jsTemplate.replace("{" + k + "}", params.get(k));
                }
            }
        } else {
            jsTemplate = "";
        }
        return jsTemplate;
    }

    /**
     * True only when every registered script has text; the first null or empty one stops the scan.
     */
    private boolean isLoadedScripts() {
        boolean result = true;
        for (String strScript : mScripts.values()) {
            if (strScript == null || strScript.equalsIgnoreCase("")) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Asks each server in list order for the inject script by POST with a JSON body and keeps the
     * first non-null response. If every server fails, the entry stays empty and loadAsync reports
     * LOAD_SCRIPTS.
     */
    private void loadScriptsSync() {
        for (int i = 0; i < mServers.count(); i++) {
            LBServer curServer = mServers.get(i);
            String strResult = WebUtils.sendHttpRequestSync(
                    LBAPIUtil.makeUrlForMethod(LBAPIUtil.APIMethod.GET_SCRIPT, curServer),
                    WebUtils.HttpMethod.POST,
                    LBAPIUtil.makeHeadersForMethod(LBAPIUtil.APIMethod.GET_SCRIPT, mActivity),
                    LBAPIUtil.makeParamsForMethod(LBAPIUtil.APIMethod.GET_SCRIPT, mActivity, "inject"),
                    LBConst.HTTP.MEDIA_TYPE_JSON);
            if (strResult != null) {
                mScripts.put(R.raw.inject, strResult);
                break;
            }
        }
    }

    public void saveOpenTabsUrls() {
        mTabsManager.saveOpenTabsUrls();
    }

    public void onChangeTransDir() {
        updateViewsWithTransDir(mSettings.getDefaultTransDir());
    }

    /**
     * The button title falls back to LBConst.TRANS.TR_ACTION_TITLE when the target code is empty;
     * otherwise a code such as "en" is shown as "EN". The view updates are posted to the UI
     * thread, and the tabs manager is null-checked because free() may already have cleared it.
     */
    public void updateViewsWithTransDir(final LBTransDir transDir) {
        transDir.getFromLangCode();
        final String toLang = transDir.getToLangCode();
        final String toLangTitle = StringUtils.isEmpty(toLang) ? LBConst.TRANS.TR_ACTION_TITLE : toLang;
        LBThreads.runOnUI(mActivity, new Runnable() {
            @Override
            public void run() {
                String upperTitle = toLangTitle.toUpperCase();
                if(mTabsManager != null) {
                    mTabsManager.setTransButtonTitle(upperTitle);
                }
                mActivity.onSelectedTransDir(transDir.getFromLang(), transDir.getToLang());
            }
        });
    }

    /**
     * The tab is created on the calling thread, while the quick-translate view is collapsed on the
     * UI thread afterwards.
     */
    public LBTab addBlankTab() {
        LBTab tab = mTabsManager.addBlankTab();
        LBThreads.runOnUI(mActivity, new Runnable() {
            @Override
            public void run() {
                mActivity.collapseQuickTransView();
            }
        });
        return tab;
    }

    public void closeAllNotActiveBlankTabs() {
        mTabsManager.closeAllNotActiveBlankTabs();
    }

    public LBTab addBlankTabWithEmptyPage() {
        return mTabsManager.addBlankTabWithEmptyPage();
    }

    /**
     * Links with non-web schemes are handed to another app instead of a tab, and then the tab
     * count is not refreshed, since no tab changed.
     */
    public void openUrlForActiveTab(String url) {
        if (isLocalAppLink(url)) {
            openLocalAppLink(url);
        } else {
            mTabsManager.openUrlForActiveTab(url);
            mActivity.onUpdateCountOfTabs();
        }
    }

    public void openUrlInNewTab(String url) {
        if (isLocalAppLink(url)) {
            openLocalAppLink(url);
        } else {
            mTabsManager.openUrlInNewTab(url);
            mActivity.onUpdateCountOfTabs();
        }
    }

    public void openUrlForTab(String url, LBTab tab) {
        if (isLocalAppLink(url)) {
            openLocalAppLink(url);
        } else {
            mTabsManager.openUrlForTab(url, tab);
            mActivity.onUpdateCountOfTabs();
        }
    }

    /**
     * Any exception from navigating back is printed and swallowed, so a failed back press leaves
     * the current page in place.
     */
    public void backPressed() {
        try {
            mTabsManager.goBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void forwardPressed() {
        mTabsManager.goForward();
    }

    /**
     * A URL counts as an app link when it has a scheme and that scheme contains neither "http" nor
     * "file" and is not "javascript". For example, a "tel" or "mailto" scheme gives true, "https"
     * gives false because it contains "http", and a URL with no scheme gives false.
     */
    public boolean isLocalAppLink(String url) {
        boolean result = false;
        String scheme = WebUtils.getUrlScheme(url);
        if (scheme != null && !scheme.contains("http") && !scheme.contains("file") && !scheme.equalsIgnoreCase("javascript")) {
            result = true;
        }
        return result;
    }

    /**
     * Opens the link with ACTION_VIEW; if no app can handle it, or parsing fails, the exception is
     * swallowed and nothing happens.
     */
    public void openLocalAppLink(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void addNewHistoryItem(String url, String title, Bitmap icon) {
        mHistoryManager.addItem(url, title, icon);
    }

    public void addActiveTabToBookmarks() {
        mTabsManager.addActiveTabToBookmarks();
    }

    /**
     * Only a non-empty active URL replaces the start page, and it is persisted at once.
     */
    public void makeActiveTabStartPage() {
        String curUrl = mTabsManager.getUrlOfActiveTab();
        if (!WebUtils.urlIsEmpty(curUrl)) {
            LBSettings settings = LBSettings.getInstance();
            settings.setStartPage(curUrl);
            settings.saveStartPage();
        }
    }

    public static MainActivity getActivity() {
        return mActivity;
    }

    public FrameLayout getWebViewContainer() {
        return mActivity == null ? null : mActivity.getWebViewContainer();
    }

    public ArrayList<LBServer> getApiServers() {
        return mServers != null ? mServers.getServers() : null;
    }

    public int getCountOfTabs() {
        return mTabsManager.getCountOfTabs();
    }

    public String[] getUrlsOfTabs() {
        return mTabsManager.getUrlsOfTabs();
    }

    public String[] getTitlesOfTabs() {
        return mTabsManager.getTitlesOfTabs();
    }

    public String getUrlOfActiveTab() {
        return mTabsManager.getUrlOfActiveTab();
    }

    public String getTitleOfActiveTab() {
        return mTabsManager.getTitleOfActiveTab();
    }

    /**
     * Null and the empty string both count as an empty URL.
     */
    public boolean urlActiveTabIsEmpty() {
        String url = mTabsManager.getUrlOfActiveTab();
        return url == null || url.equalsIgnoreCase("");
    }

    public boolean isFocusedWebViewInActiveTab() {
        return mTabsManager.isFocusedWebViewInActiveTab();
    }

    public boolean needShowQuickHelp() {
        return mSettings.isShowQuickHelp();
    }

    /**
     * INVISIBLE hides the quick help but keeps its layout space; the choice is saved before the
     * view changes.
     */
    public void setShowQuickHelp(boolean show) {
        mSettings.setShowQuickHelp(show);
        mSettings.save();
        mActivity.setVisibilityQuickHelpView(show ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean needShowQuickTrans() {
        return mSettings.isShowQuickTrans();
    }

    public void setShowQuickTrans(boolean show) {
        mSettings.setShowQuickTrans(show);
        mSettings.save();
        mActivity.setVisibilityQuickTransView(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void onChangeStatePageActions(boolean canBack, boolean canForward, boolean canRefresh) {
        mActivity.canGoBack(canBack);
        mActivity.canGoForward(canForward);
        mActivity.canRefresh(canRefresh);
    }

    public Integer[] getIDsOfTabs() {
        return mTabsManager.getIDsOfTabs();
    }

    public void openTabWithID(Integer id) {
        mTabsManager.openTabWithID(id);
    }

    public String getTitleOfTab(int pos) {
        return mTabsManager.getTitleOfTab(pos);
    }

    public Bitmap getScreenShotOfTab(int pos) {
        return mTabsManager.getScreenShotOfTab(pos);
    }

    /**
     * When there is no active tab the listener is never completed, so callers must not rely on
     * getting a result.
     */
    public void getHTMLOfActiveTab(LBEListener listener) {
        LBTab tab = mTabsManager.getActiveTab();
        if(tab != null) {
            tab.getHTML(listener);
        }
    }

    /**
     * Matches text that begins with "http" (which includes "https"), "ftp" or "www"; the rest of
     * the string is not checked.
     */
    public boolean stringIsUrl(String text) {
        return text.matches("^(http|ftp|www).*");
    }

    public int getScrollYActiveTab() {
        return mTabsManager.getScrollYActiveTab();
    }

    public void updateActivityProgress(int newProgress) {
        if (mActivity != null) {
            mActivity.updateProgress(newProgress);
        }
    }

    public void makeScreenShot() {
        LBTab activeTab = mTabsManager.getActiveTab();
        if (activeTab != null) {
            mTabsManager.makeScreenShotForTab(activeTab);
        }
    }

    /**
     * History is cleared synchronously, then the listener gets a hidden success of type OTHER with
     * empty text.
     */
    public void clearHistory(final LBEListener listener) {
        mHistoryManager.clear();
        LBEListeners.completeListener(listener, createNotifForSuccess(Operation.OTHER, "", null), null);
    }

    public boolean translatorIsON() {
        return mTranslator != null && mTranslator.translatorIsON();
    }

    /**
     * The off state is persisted first, then the translator, the open tabs and the activity are
     * told in that order, so each of them sees the same state. setTranslatorON mirrors this.
     */
    public void setTranslatorOFF() {
        mSettings.setTransOFF(true);
        mSettings.save();
        mTranslator.setTranslatorOFF();
        mTabsManager.onTranslatorChangeState(false);
        mActivity.onTranslatorChangeState(false);
    }

    public void setTranslatorON() {
        mSettings.setTransOFF(false);
        mSettings.save();
        mTranslator.setTranslatorON();
        mTabsManager.onTranslatorChangeState(true);
        mActivity.onTranslatorChangeState(true);
    }

    public boolean transOnTapIsOFF() {
        return mSettings.isTransTapOFF();
    }

    public void setTransOnTapIsOFF() {
        mSettings.setTransOnTapOFF(true);
        mSettings.save();
    }

    public void setTransOnTapIsON() {
        mSettings.setTransOnTapOFF(false);
        mSettings.save();
    }

    /**
     * Asks the active tab for its selection and translates it only when the selection comes back
     * successfully. Placement code 1 is used, which showTranslatedText matches against the
     * PlaceTransText constants.
     */
    public void translateSelectedText() {
        if (translatorIsON()) {
            mTabsManager.selectedTextInActiveTab(new LBEListener(true, new LBEvent() {
                @Override
                public void onResult(LBNotification result) {
                    if (result != null && result.isSuccess()) {
                        translateText(result.getText(), 1);
                    }
                }
            }));
        }
    }

    /**
     * Uses placement code 2, the only code for which translateText hides the quick-translate
     * panel's progress indicator.
     */
    public void translateTextFromQTranslateView(String text) {
        if (translatorIsON()) {
            translateText(text, 2);
        }
    }

    public void requestSelectedText(final LBEListener listener) {
        mTabsManager.selectedTextInActiveTab(listener);
    }

    /**
     * Uses a translator from the factory rather than the stored one, and skips pages whose URL is
     * empty.
     */
    public void translateActivePage() {
        String url = mTabsManager.getUrlOfActiveTab();
        if (!WebUtils.urlIsEmpty(url)) {
            ITranslator translator = LBTranslatorFactory.getTranslator(mActivity);
            translator.translatePage(url);
        }
    }

    /**
     * Does nothing unless the translator is both on and loaded. For code 2 the panel progress is
     * hidden whether the translation succeeds or fails, while only a success is displayed.
     */
    private void translateText(final String text, final int placeTransText) {
        if (mTranslator.translatorIsON() && mTranslator.isLoaded()) {
            mTranslator.translateText(text, new LBEListener(true, new LBEvent() {
                @Override
                public void onResult(LBNotification result) {
                    if (placeTransText == 2) {
                        mActivity.hideProgressFromQuickTransView();
                    }
                    if (result != null && result.isSuccess()) {
                        showTranslatedText(mTranslator.getSrcTransTextFromNotification(result), mTranslator.getTranslatedTextFromNotification(result), placeTransText);
                    }
                }
            }));
        }
    }

    public boolean needTranslatePage(String url) {
        return mTranslator.canTranslatePage(url);
    }

    public void clearSelection() {
        mTabsManager.clearSelection();
    }

    /**
     * Any placement code other than DIALOG or QTRANS_PANEL falls to the default branch and the
     * translation is dropped silently.
     */
    public void showTranslatedText(String srcText, String[] translatedText, int placeTransText) {
        switch (placeTransText) {
            case PlaceTransText.DIALOG:
                showTranslatedTextInDialog(srcText, translatedText);
                break;
            case PlaceTransText.QTRANS_PANEL:
                showTranslatedTextInQTransPanel(srcText, translatedText);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a header dialog with the source text as title and the prepared translations, labelled
     * with the default direction's locales. The user's choice of translation server in the dialog
     * is persisted as the new default server index.
     */
    private void showTranslatedTextInDialog(String srcText, String[] translatedText) {
        HeaderDialog headerDialog = new HeaderDialog(mActivity);
        LBTransDir transDir = mSettings.getDefaultTransDir();
        headerDialog.setLocale(transDir.getFromLocale(), transDir.getToLocale());
        headerDialog.setColor(mActivity.getActionsDefaultColor());
        headerDialog.setIcon(ContextCompat.getDrawable(mActivity, R.mipmap.baseline_volume_up_white_48dp));
        headerDialog.setTitle(srcText);
        headerDialog.setTranslatedText(TransUtil.prepareTranslatedText(translatedText), mSettings.getIndexOfDefTransServer());
        headerDialog.justifyContent(true);
        headerDialog.setTitleColor(Color.parseColor("#ffffff"));
        headerDialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        headerDialog.setTransServerClickCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // The dialog passes the chosen server index as an Integer in msg.obj; a cast
                    // or save failure is printed and ignored.
                    int srvIndex = (Integer) msg.obj;
                    mSettings.setIndexDefTransServer(srvIndex);
                    mSettings.save();
                } catch (Exception err) {
                    err.printStackTrace();
                }
                // Returning false leaves the message unhandled here, so the dialog's own handling
                // can still run.
                return false;
            }
        });
        headerDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK gives the activity a chance to ask for a rating before the dialog
                // closes.
                mActivity.checkAndShowRatingDialog();
                dialog.dismiss();
            }
        });
        try {
            // show() must run before getButton can return the positive button; a failure while
            // colouring it is printed and the dialog stays open.
            headerDialog.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(LBViewUtil.getActionsColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the translations are shown in the panel; the source text is not passed on. Posting to
     * the UI thread lets this be called from translator callbacks on any thread.
     */
    private void showTranslatedTextInQTransPanel(String srcText, final String[] translatedText) {
        try {
            LBThreads.runOnUI(mActivity, new Runnable() {
                @Override
                public void run() {
                    mActivity.showQTranslatedText(translatedText);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Hides the button in all open tabs and persists the hidden state as View.INVISIBLE, so new
     * sessions keep it hidden.
     */
    public void setHiddenInlineTransButton() {
        mTabsManager.hideTransButton();
        mSettings.setVisibilityTransInlineButton(View.INVISIBLE);
        mSettings.save();
    }

    public void setShowInlineTransButton() {
        mTabsManager.showTransButton();
        mSettings.setVisibilityTransInlineButton(View.VISIBLE);
        mSettings.save();
    }

    public boolean isHiddenInlineTransButton() {
        return mSettings.isHiddenTransInlineButton();
    }

    /**
     * Shows the progress indicator and schedules its removal after
     * LBConst.TRANS.PROGRESS_DURATION. The schedule is made inside the UI runnable, so the Handler
     * below binds to the main looper.
     */
    public void startTransProgress() {
        if (mActivity != null) {
            LBThreads.runOnUI(mActivity, new Runnable() {
                @Override
                public void run() {
                    mActivity.showTransProgress();
                    stopTransProgress(LBConst.TRANS.PROGRESS_DURATION);
                }
            });
        }
    }

    public void stopTransProgress() {
        if (mActivity != null) {
            LBThreads.runOnUI(mActivity, new Runnable() {
                @Override
                public void run() {
                    mActivity.hideTransProgress();
                }
            });
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the UI thread.
     */
    public void stopTransProgress(long delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTransProgress();
            }
        }, delay);
    }

    @Override
    public void onPageFinished(LBWebView view, String url) {
        mTabsManager.onPageFinished(view, url);
    }

    /**
     * Open tab URLs are saved at every page start, so a restored session reflects the latest
     * navigation.
     */
    @Override
    public void onPageStarted(LBWebView view, String url) {
        mTabsManager.onPageStarted(view, url);
        saveOpenTabsUrls();
    }

    @Override
    public void onReceivedTitle(LBWebView view, String title) {
        mTabsManager.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(LBWebView view, int newProgress) {
        mTabsManager.onProgressChanged(view, newProgress);
    }

    /**
     * The page script reports the user's selection: the selected-text bar offers to copy it or to
     * translate it into the header dialog.
     */
    @Override
    public void onSelectText(final String text) {
        // Empty or null selections produce no bar.
        if (StringUtils.isEmpty(text)) {
            return;
        }
        LBThreads.runOnUI(mActivity, new Runnable() {
            @Override
            public void run() {
                TransSelTextSnackbar bar = TransSelTextSnackbar.make(
                        (ViewGroup) mActivity.getRootViewForNotifications(), LBNotification.Duration.Long);
                bar.setActionCopy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardUtil.copyTextToClipboard(text, mActivity);
                    }
                });
                // The translate action is added only if the translator is on when the bar is
                // built; copying is always offered.
                if (translatorIsON()) {
                    bar.setActionTranslate(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            translateText(text, 1);
                        }
                    });
                }
                bar.show();
            }
        });
    }

    /**
     * Translates only when the translator is on, the text is not empty and the translator accepts
     * it. A tap-triggered request also needs tap translation enabled. For example, onTap=false
     * always passes the tap test, while onTap=true passes only when isTransTapOFF() is false.
     */
    @Override
    public void onRequestTransText(String text, boolean onTap) {
        if (mTranslator.translatorIsON()) {
            if (!StringUtils.isEmpty(text) && (!onTap || onTap && !mSettings.isTransTapOFF()) && mTranslator.canTranslateText(text)) {
                mTranslator.translateText(text, new LBEListener(true, new LBEvent() {
                    @Override
                    public void onResult(LBNotification result) {
                        if (result != null && result.isSuccess()) {
                            // Results always go to placement code 1; failures are dropped without
                            // a message.
                            showTranslatedText(mTranslator.getSrcTransTextFromNotification(result), mTranslator.getTranslatedTextFromNotification(result), 1);
                        }
                    }
                }));
            }
        }
    }

    /**
     * Scripts return results with the id of the listener that asked for them. That id finds the
     * pending listener, and empty HTML is reported as an error instead of an empty success.
     */
    @Override
    public void onReturnHTMLSrc(String source, int listenerId) {
        LBEListeners listeners = LBEListeners.getInstance();
        LBEListener listener = listeners.getListenerByID(listenerId);
        if (StringUtils.isEmpty(source)) {
            LBEListeners.completeListener(listener, createNotifForError(Operation.OTHER), null);
        } else {
            LBEListeners.completeListener(listener, createNotifForSuccess(Operation.OTHER, source, null), null);
        }
    }

    /**
     * Works like onReturnHTMLSrc but for selected text: a listener id looked up from the script
     * call, and empty text becomes an OTHER error.
     */
    @Override
    public void onReturnSelText(String text, int listenerId) {
        LBEListeners listeners = LBEListeners.getInstance();
        LBEListener listener = listeners.getListenerByID(listenerId);
        if(StringUtils.isEmpty(text)) {
            LBEListeners.completeListener(listener, createNotifForError(Operation.OTHER), null);
        } else {
            LBEListeners.completeListener(listener, createNotifForSuccess(Operation.OTHER, text, null), null);
        }
    }

    public boolean translatorIsLoaded() {
        return mTranslator != null && mTranslator.isLoaded();
    }

    public View getRootViewForNotifications() {
        return mActivity.getRootViewForNotifications();
    }

    public static LBNotification createNotifForError(int operationCode) {
        return createNotifForError(operationCode, null);
    }

    /**
     * Builds an error notification whose text, priority and duration depend on the failed
     * operation. Without a context it falls back to the activity. An unknown code leaves the text
     * null and status code 0, and the notification invisible, as a snackbar.
     */
    public static LBNotification createNotifForError(int operationCode, Context context) {
        String txtMessage = null;
        LBSimpleDialogData data = null;
        int priority = 50;
        int duration = 0;
        int delay = 0;
        int newOperationCode = 0;
        boolean visible = false;
        LBNotification.Place place = LBNotification.Place.Snackbar;
        if (context == null) {
            context = mActivity;
        }
        switch (operationCode) {
            case Operation.CONNECT_INTERNET:
                txtMessage = context.getString(R.string.error_internet);
                priority = LBNotification.Priority.HIGH;
                duration = LBNotification.Duration.Long;
                newOperationCode = Operation.CONNECT_INTERNET;
                break;
            case Operation.LOAD_TRANSLATOR:
                txtMessage = context.getString(R.string.translator_not_init);
                priority = LBNotification.Priority.VERY_HIGH;
                duration = LBNotification.Duration.Infinite;
                newOperationCode = Operation.LOAD_TRANSLATOR;
                break;
            // Script and server failures are reported with the translator's code. So, for example,
            // a LOAD_SCRIPTS failure becomes a visible LOAD_TRANSLATOR error with infinite
            // duration and the LBConst.NOTIF.DELAY delay.
            case Operation.LOAD_SCRIPTS:
                txtMessage = context.getString(R.string.translator_not_init);
                priority = LBNotification.Priority.VERY_HIGH;
                duration = LBNotification.Duration.Infinite;
                newOperationCode = Operation.LOAD_TRANSLATOR;
                break;
            case Operation.LOAD_SERVERS:
                txtMessage = context.getString(R.string.translator_not_init);
                priority = LBNotification.Priority.VERY_HIGH;
                duration = LBNotification.Duration.Infinite;
                newOperationCode = Operation.LOAD_TRANSLATOR;
                break;
            case Operation.LOAD_TRANSLATOR_CORE:
                txtMessage = context.getString(R.string.translator_not_init);
                priority = LBNotification.Priority.VERY_HIGH;
                duration = LBNotification.Duration.Infinite;
                newOperationCode = Operation.LOAD_TRANSLATOR;
                break;
            case Operation.TRANSLATE_TEXT:
                txtMessage = context.getString(R.string.error_txt_translating);
                priority = LBNotification.Priority.Low;
                duration = LBNotification.Duration.Short;
                newOperationCode = Operation.TRANSLATE_TEXT;
                break;
            // This case alone is shown as a dialog; its message is read through mActivity even
            // when a context was passed.
            case Operation.TRANSLATOR_BLOCK:
                txtMessage = mActivity.getString(R.string.translator_not_init_sel_trdir);
                data = new LBSimpleDialogData(context.getString(R.string.error), txtMessage, context);
                priority = LBNotification.Priority.Low;
                duration = LBNotification.Duration.Short;
                place = LBNotification.Place.Dialog;
                newOperationCode = Operation.TRANSLATOR_BLOCK;
                break;
        }
        // Only the load-related failures, all mapped to LOAD_TRANSLATOR above, become visible and
        // delayed; other errors are built invisible.
        if (newOperationCode == Operation.LOAD_TRANSLATOR) {
            visible = true;
            delay = LBConst.NOTIF.DELAY;
        }
        LBNotification newNotification = new LBNotification();
        newNotification.setPriority(priority);
        newNotification.setVisible(visible);
        newNotification.setDuration(duration);
        newNotification.setText(txtMessage);
        newNotification.setDelay(delay);
        newNotification.setPlace(place);
        newNotification.setData(data);
        newNotification.setStatus(OperStatus.makeError(newOperationCode));
        return newNotification;
    }

    /**
     * LOAD_TRANSLATOR gets the fixed success message and a delay, TRANSLATE_TEXT shows the result
     * text, and any other operation is invisible and carries its result text as data for the
     * listener. Every case lasts Short, and a null result becomes an empty string.
     */
    public static LBNotification createNotifForSuccess(int operationCode, String result, Object data) {
        LBNotification newNotification = new LBNotification();
        newNotification.setData(data);
        if (operationCode == Operation.LOAD_TRANSLATOR) {
            newNotification.setVisible(true);
            newNotification.setText(mActivity.getString(R.string.translator_success_init));
            newNotification.setPriority(LBNotification.Priority.VERY_HIGH);
            newNotification.setDelay(LBConst.NOTIF.DELAY);
        } else if (operationCode == Operation.TRANSLATE_TEXT) {
            newNotification.setVisible(true);
            newNotification.setText(result == null ? "" : result);
            newNotification.setPriority(LBNotification.Priority.Middle);
        } else {
            newNotification.setVisible(false);
            newNotification.setText(result == null ? "" : result);
            newNotification.setPriority(LBNotification.Priority.Middle);
        }
        newNotification.setStatus(OperStatus.makeSuccess(operationCode));
        newNotification.setDuration(LBNotification.Duration.Short);
        return newNotification;
    }

    /**
     * Progress notifications carry a success status and infinite duration with a spinner. They
     * stay up until a later notification replaces them, and only LOAD_TRANSLATOR has text.
     */
    public static LBNotification createNotifForLoading(int operationCode) {
        LBNotification newNotification = new LBNotification();
        newNotification.setPriority(LBNotification.Priority.HIGH);
        newNotification.setVisible(true);
        String text = "";
        if(operationCode == Operation.LOAD_TRANSLATOR) {
            text = mActivity.getString(R.string.translator_initializing);
        }
        newNotification.setText(text);
        newNotification.setStatus(OperStatus.makeSuccess(operationCode));
        newNotification.setDuration(LBNotification.Duration.Infinite);
        newNotification.setShowProgress(true);
        return newNotification;
    }

    /**
     * Updates the languages of the default direction and then persists it; loadAsync calls it
     * before it reports success.
     */
    private void updateLangsInDefaultTransDir() {
        mSettings.updateTransDir();
        mSettings.saveDefaultTransDir();
    }

    public static LBTransDir getDefaultTransDir() {
        return mSettings.getDefaultTransDir();
    }

    /**
     * Rebuilds the default direction after languages arrive; if it is still invalid, the user is
     * asked on the UI thread to pick one.
     */
    public void onLangsLoaded() {
        mSettings.initDefaultTransDir();
        if(mSettings.defaultTransDirIsInvalid()) {
            LBThreads.runOnUI(mActivity, new Runnable() {
                @Override
                public void run() {
                    mActivity.showSelectTransDirDialog();
                }
            });
        }
    }

    public static void setSaveHistory(boolean saveHistory) {
        mSettings.setSaveHistory(saveHistory);
        mSettings.saveHistorySettings();
    }

    /**
     * Saves the flag, passes it to the tabs and then reapplies the cookie policy, so turning
     * caching off wipes cookies at once.
     */
    public static void setSaveCache(boolean saveCache) {
        mSettings.setSaveCache(saveCache);
        mSettings.saveHistorySettings();
        mTabsManager.setSaveCache(saveCache);
        initCookies();
    }

    /**
     * Merges history matches with live suggestions under the LBConst.AutoCompleteText limits,
     * history first. For example, with two history matches the history keeps both and the
     * suggestions fill at most TOTAL_ITEMS minus two slots. With no suggestions wanted, all
     * history matches are returned unlimited. The suggestion request runs synchronously on the
     * calling thread.
     */
    public List<IUrlSearchItem> findUrlSearchItems(String text, boolean showSuggestions) {
        final LBBrowser lbro = LBBrowser.getInstance();
        List<IUrlSearchItem> results = new ArrayList<>();
        List<LBHistoryDBItem> historyItems = mHistoryManager.findHistoryItems(text);
        if(showSuggestions) {
            List<IUrlSearchItem> suggestions = lbro.getAutoCompleteUrlSearchItems(text);
            if(historyItems.size() > 0) {
                // Once history reaches its cap, both lists are capped when the suggestions are
                // also plentiful. Otherwise every suggestion is kept and history is cut to the
                // slots that remain.
                if(historyItems.size() >= LBConst.AutoCompleteText.MAX_HISTORY_ITEMS) {
                    if(suggestions.size() >= LBConst.AutoCompleteText.MAX_SUGGESTIONS_ITEMS) {
                        results.addAll(historyItems.subList(0, LBConst.AutoCompleteText.MAX_HISTORY_ITEMS));
                        results.addAll(suggestions.subList(0, LBConst.AutoCompleteText.MAX_SUGGESTIONS_ITEMS));
                    } else {
                        int countHist = Math.min(LBConst.AutoCompleteText.TOTAL_ITEMS - suggestions.size(), historyItems.size());
                        results.addAll(historyItems.subList(0, countHist));
                        results.addAll(suggestions);
                    }
                } else {
                    results.addAll(historyItems);
                    int freeCount = LBConst.AutoCompleteText.TOTAL_ITEMS - historyItems.size();
                    if(suggestions.size() <= freeCount) {
                        results.addAll(suggestions);
                    } else {
                        results.addAll(suggestions.subList(0, freeCount));
                    }
                }
            } else {
                if(suggestions.size() <= LBConst.AutoCompleteText.TOTAL_ITEMS) {
                    results.addAll(suggestions);
                } else {
                    results.addAll(suggestions.subList(0, LBConst.AutoCompleteText.TOTAL_ITEMS));
                }
            }
        } else {
            results.addAll(historyItems);
        }
        return results;
    }

    /**
     * Percent-encodes the query as UTF-8, so "new york" becomes "new+york". The system locale is
     * added as the hl parameter for two of the endpoints. One of the three suggestion endpoints is
     * picked by DimUtil.randInt(0, 2), spreading requests across them, and its parsed items are
     * returned. If encoding fails, the query part of every URL stays empty.
     */
    public List<IUrlSearchItem> getAutoCompleteUrlSearchItems(String text) {
        List<IGetAutocompSearchItems> parsers = new ArrayList<>();
        String glParams = "";
        String encodedQuery = "";
        try {
            encodedQuery = URLEncoder.encode(text, "UTF-8");
            glParams = encodedQuery + "&hl=" + LBLocale.getSysLocaleCode(mActivity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parsers.add(new GetAutocompSearchItemsGl("http://suggestqueries.google.com/complete/search?client=chrome&q=" + glParams));
        parsers.add(new GetAutocompSearchItemsGl("https://www.google.com/complete/search?client=chrome&q=" + glParams));
        parsers.add(new GetAutocompSearchItemsYandex("https://suggest.yandex.ru/suggest-ya.cgi?v=4&part=" + encodedQuery));
        return parsers.get(DimUtil.randInt(0, 2)).execute();
    }

    /**
     * Appends the encoded text to the URL prefix of the configured search engine, so "a b" ends in
     * "a+b". An empty string is returned when there is no activity.
     */
    public static String getSearchUrlForText(@NonNull String text) {
        String result = "";
        if (mActivity != null) {
            int searchEngineResId = 0;
            switch (mSettings.getDefSearchEngine()) {
                case LBSettings.SEARCH_ENGINE_GOOGLE:
                    searchEngineResId = R.string.google_search_url;
                    break;
                case LBSettings.SEARCH_ENGINE_YANDEX:
                    searchEngineResId = R.string.yandex_search_url;
                    break;
                case LBSettings.SEARCH_ENGINE_BING:
                    searchEngineResId = R.string.bing_search_url;
                    break;
            }
            try {
                result = mActivity.getString(searchEngineResId) + URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Fetches the active tab's HTML and writes it to a file named by the current time with ".html"
     * in the app files directory. The page is then recorded with its URL, title and absolute path.
     * Empty HTML is not saved, and null URL or title become empty strings.
     */
    public void saveActivePage() {
        this.getHTMLOfActiveTab(new LBEListener(true, new LBEvent() {
            @Override
            public void onResult(LBNotification result) {
                if(result != null && StringUtils.isNotEmpty(result.getText())) {
                    String dir = FileUtil.getFilesDirectory(LBBrowser.getActivity());
                    String fileName = Long.toString(TimeUtil.getCurrentTime()) + ".html";
                    String absPath = dir + File.separator + fileName;
                    FileUtil.writeToFile(result.getText(), fileName, dir, mActivity);
                    String url = LBBrowser.this.getUrlOfActiveTab();
                    String title = LBBrowser.this.getTitleOfActiveTab();
                    mSavePageMngr.add(url == null ? "" : url, title == null ? "" : title, absPath);
                }
            }
        }));
    }

}
