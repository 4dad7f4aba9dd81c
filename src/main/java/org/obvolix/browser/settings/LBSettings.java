/*
 * Holds the browser's user settings as a process-wide singleton, loading them from a private
 * SharedPreferences file in init and writing them back either all at once through save or one
 * group at a time through the saveX methods. init must run before any other method, because it
 * opens mPrefs and fills every field that the getters return. The translation direction and
 * page-translation engines are built from stored strings, and loadFromBackendAsync can replace the
 * engine set on a background thread with JSON fetched from the first API server that answers. free
 * cancels that fetch and drops the singleton, so the next getInstance returns an unloaded object
 * that needs init again.
 */
package org.obvolix.browser.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.srvs.LBServer;
import org.obvolix.browser.translator.ITranslator;
import org.obvolix.browser.translator.core.LBTransDir;
import org.obvolix.browser.translator.core.trans_page.TransPageEngine;
import org.obvolix.browser.translator.core.trans_page.TransPageEngines;
import org.obvolix.browser.translator.lang.LBLang;
import org.obvolix.browser.utils.AssetsUtil;
import org.obvolix.browser.utils.LBAPIUtil;
import org.obvolix.browser.utils.LBLocale;
import org.obvolix.browser.utils.WebUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LBSettings extends LBConst {

    /**
     * Values for mDefSearchEngine; when nothing is stored, init uses SEARCH_ENGINE_BING.
     */
    public static final int SEARCH_ENGINE_GOOGLE = 0;
    public static final int SEARCH_ENGINE_YANDEX = 1;
    public static final int SEARCH_ENGINE_BING = 2;

    /**
     * Name of the preferences file, followed by the keys stored in it. Changing any of these
     * strings means values already on the device are no longer read, and their defaults come back.
     */
    private static final String APP_PREFS = "lbsettings";
    private static final String APP_PREF_COUNT_RUNS = "countruns";
    private static final  String APP_PREF_RATE_WAS_SHOWN = "ratedialogwasshown";
    private static final String APP_PREF_SAVE_OPEN_TABS = "saveopentabs";
    private static final String APP_PREF_FROMLANG = "fromlang";
    private static final String APP_PREF_TOLANG = "tolang";
    private static final String APP_PREF_STARTPAGE = "startpage";
    private static final String APP_PREF_UA = "useragent";
    private static final String APP_PREF_SAVEHIST = "savehist";
    private static final String APP_PREF_SAVECACHE = "savecache";
    private static final String APP_PREF_HOST_IC = "hostinetconn";
    private static final String APP_PREF_FIRSTRUN = "firstrun";
    private static final String APP_PREF_TRANS_OFF = "transoff";
    private static final String APP_PREF_TRANS_TAP_OFF = "transtapoff";
    private static final String APP_PREF_TRANS_HIDE_TR_INLINE_BTN = "transhidetrjsbtn";
    private static final String APP_PREF_SHOW_QUICK_HELP = "showquickhelp";
    private static final String APP_PREF_SHOW_QUICK_TRANS = "showquicktrans";
    private static final String APP_PREF_MANUALLY_CHANGE_TRANS_PAGE_ENGINE = "manuallychangetranspageengine";
    private static final String APP_PREF_TRANS_PAGE_ENGINES = "transpageengines";
    private static final String APP_PREF_LAST_TABS_URLS = "lasttabsurls";
    private static final String APP_PREF_DEF_TRANS_SHOW_SERVER = "deftransservershowing";
    private static final String APP_PREF_DEF_SEARCH_ENGINE = "defsearchengine";

    private static LBSettings mInstance;

    /**
     * Both locale fields are replaced together with English when either lookup returns null, so
     * they always describe the same locale.
     */
    private String mSysLocaleCode;
    private String mSysLocaleName;
    private LBTransDir mTransDir;
    private TransPageEngines mTransPageEngines;

    private String mStartPage;
    private String mUserAgentForCore;
    /**
     * Generated again on each init and never written to preferences, unlike mUserAgentForCore.
     */
    private String mObvolixUserAgent;
    private String mHostIC;
    private boolean mIsFirstRun;
    private int mCountRuns;
    private boolean mRateDialogWasShown;
    private boolean mSaveOpenTabs;
    /**
     * Tab URLs joined by single spaces; see setLastTabsUrlsFromList and getLastTabsUrls.
     */
    private String mLastTabsUrls;
    private boolean mSaveHistory;
    private boolean mSaveCache;
    private boolean mTransOFF;
    private boolean mTransTapOFF;
    private boolean mHideTrInlineBtn;
    private boolean mShowQuickHelp;
    private boolean mShowQuickTrans;
    private List<String> mListOfTopLevelDoms;
    private int mDefTransServer;
    private int mDefSearchEngine;
    private boolean mManuallyChangedTransPageEngine;

    private SharedPreferences mPrefs;

    private Subscription mLoadBackendSubscription;

    private LBSettings() {
    }

    /**
     * Creates the instance on first use. Because free sets mInstance to null, a call after free
     * builds a new, uninitialised object.
     */
    public static LBSettings getInstance() {
        if(mInstance == null) {
            mInstance = new LBSettings();
        }
        return mInstance;
    }

    public void init(Context context) {

        // Reads the domain list from the assets first; this step does not depend on the
        // preferences.
        readListTopLevelsDomens(context);

        mSysLocaleCode = LBLocale.getSysLocaleCode(context);
        mSysLocaleName = LBLocale.getSystemLocaleDisplayName(context);

        if(mSysLocaleCode == null || mSysLocaleName == null) {
            mSysLocaleCode = "en";
            mSysLocaleName = "English";
        }

        // mPrefs has to be assigned before initDefaultTransDir and before any of the reads below,
        // all of which go through it.
        mPrefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);

        initDefaultTransDir();

        mSaveOpenTabs = mPrefs.getBoolean(APP_PREF_SAVE_OPEN_TABS, true);
        mLastTabsUrls = mPrefs.getString(APP_PREF_LAST_TABS_URLS, "");
        // With no stored value the core user agent falls back to a freshly built one.
        // mObvolixUserAgent on the next line is built separately, so the two strings come from
        // different getObvolixRandomUserAgent calls.
        mUserAgentForCore = mPrefs.getString(APP_PREF_UA, getObvolixRandomUserAgent());
        mObvolixUserAgent = getObvolixRandomUserAgent();
        mHostIC = mPrefs.getString(APP_PREF_HOST_IC, LBConst.HTTP.HOST_IC);
        mIsFirstRun = mPrefs.getBoolean(APP_PREF_FIRSTRUN, true);
        // The stored flag becomes false right away, but mIsFirstRun stays true in memory, so
        // isFirstRun reports the first launch for the whole session.
        if(mIsFirstRun)
            saveIsFirstRunToFalse();

        incrementAndSaveCountOfRunApp();
        mRateDialogWasShown = mPrefs.getBoolean(APP_PREF_RATE_WAS_SHOWN, false);
        mShowQuickHelp = mPrefs.getBoolean(APP_PREF_SHOW_QUICK_HELP, true);
        mShowQuickTrans = mPrefs.getBoolean(APP_PREF_SHOW_QUICK_TRANS, true);
        mSaveHistory = mPrefs.getBoolean(APP_PREF_SAVEHIST, true);
        mSaveCache = mPrefs.getBoolean(APP_PREF_SAVECACHE, true);
        mStartPage = mPrefs.getString(APP_PREF_STARTPAGE, "");

        mTransOFF = mPrefs.getBoolean(APP_PREF_TRANS_OFF, false);
        mTransTapOFF = mPrefs.getBoolean(APP_PREF_TRANS_TAP_OFF, false);
        // Without a stored choice, the inline button starts hidden on Android 6.0 (API 23, M) and
        // later and shown on earlier versions.
        mHideTrInlineBtn = mPrefs.getBoolean(APP_PREF_TRANS_HIDE_TR_INLINE_BTN,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        mDefTransServer = mPrefs.getInt(APP_PREF_DEF_TRANS_SHOW_SERVER, LBConst.TRANS.GOOGLE);
        mDefSearchEngine = mPrefs.getInt(APP_PREF_DEF_SEARCH_ENGINE, SEARCH_ENGINE_BING);

        mManuallyChangedTransPageEngine = mPrefs.getBoolean(APP_PREF_MANUALLY_CHANGE_TRANS_PAGE_ENGINE,
                                                            false);
        initTransPageEngines();
    }

    public void free() {
        // Cancels a backend load that is still running so its callback cannot call loadFromJSON or
        // save after the object is dropped.
        if(mLoadBackendSubscription != null && !mLoadBackendSubscription.isUnsubscribed()) {
            mLoadBackendSubscription.unsubscribe();
            mLoadBackendSubscription = null;
        }

        mTransDir = null;

        mInstance = null;
    }

    public String getSysLocaleCode() {
        return mSysLocaleCode;
    }

    public String getSysLocaleName() {
        return mSysLocaleName;
    }

    public void initDefaultTransDir(){
        try {
            // Missing keys give empty codes, which are passed to LBTransDir unchanged.
            String fromLang = mPrefs.getString(APP_PREF_FROMLANG, "");
            String toLang = mPrefs.getString(APP_PREF_TOLANG, "");
            mTransDir = new LBTransDir(fromLang, toLang);

            // update view with new direction of translation
            LBBrowser bro = LBBrowser.getInstance();
            // Any exception, whether from building the direction or from updating the views, is
            // swallowed, and mTransDir keeps whatever was assigned before the throw.
            bro.updateViewsWithTransDir(mTransDir);

        } catch (Exception ignored){
        }
    }

    /**
     * An empty stored string, or one that cannot be parsed, gives the default engine set.
     */
    private void initTransPageEngines() {
        try {
            String sTransEngines = mPrefs.getString(APP_PREF_TRANS_PAGE_ENGINES, "");
            if(!TextUtils.isEmpty(sTransEngines)) {
                // Reads the same text that save writes with mTransPageEngines.toString().
                mTransPageEngines = TransPageEngines.createFromString(sTransEngines);
            } else {
                // если пусто, то создаем дефолтное
                mTransPageEngines = TransPageEngines.createByDefault();
            }
        } catch (Exception ignored){
            mTransPageEngines = TransPageEngines.createByDefault();
        }
    }

    public boolean isFirstRun() {
        return mIsFirstRun;
    }

    /**
     * loadFromBackendAsync calls this on an RxJava io thread, so the method is synchronized; the
     * setters are not. apply writes to disk asynchronously.
     */
    public synchronized void save() {
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putInt(APP_PREF_COUNT_RUNS, mCountRuns);
        editor.putBoolean(APP_PREF_RATE_WAS_SHOWN, mRateDialogWasShown);
        editor.putBoolean(APP_PREF_SAVE_OPEN_TABS, mSaveOpenTabs);
        editor.putString(APP_PREF_LAST_TABS_URLS, mLastTabsUrls);
        editor.putBoolean(APP_PREF_SHOW_QUICK_HELP, mShowQuickHelp);
        editor.putBoolean(APP_PREF_SHOW_QUICK_TRANS, mShowQuickTrans);
        editor.putString(APP_PREF_STARTPAGE, mStartPage == null ? "" : mStartPage);
        // An invalid direction is not written, so the codes stored earlier stay in place.
        if(mTransDir != null && !mTransDir.isInvalid()) {
            editor.putString(APP_PREF_FROMLANG, mTransDir == null ? "" : mTransDir.getFromLangCode());
            editor.putString(APP_PREF_TOLANG, mTransDir == null ? "" : mTransDir.getToLangCode());
        }
        // A null core user agent is saved as a newly generated one, because getUserAgentForCore
        // builds a fresh string when the field is null.
        editor.putString(APP_PREF_UA, mUserAgentForCore == null ? getUserAgentForCore() :
                                                                  mUserAgentForCore);
        editor.putString(APP_PREF_HOST_IC, mHostIC == null ? LBConst.HTTP.HOST_IC : mHostIC);
        editor.putBoolean(APP_PREF_SAVEHIST, mSaveHistory);
        editor.putBoolean(APP_PREF_SAVECACHE, mSaveCache);
        editor.putBoolean(APP_PREF_TRANS_OFF, mTransOFF);
        editor.putBoolean(APP_PREF_TRANS_TAP_OFF, mTransTapOFF);
        editor.putBoolean(APP_PREF_TRANS_HIDE_TR_INLINE_BTN, mHideTrInlineBtn);
        editor.putInt(APP_PREF_DEF_TRANS_SHOW_SERVER, mDefTransServer);
        editor.putInt(APP_PREF_DEF_SEARCH_ENGINE, mDefSearchEngine);
        editor.putBoolean(APP_PREF_MANUALLY_CHANGE_TRANS_PAGE_ENGINE, mManuallyChangedTransPageEngine);
        editor.putString(APP_PREF_TRANS_PAGE_ENGINES, mTransPageEngines.toString());

        editor.apply();
    }

    public int getCountOfRuns() {
        return mCountRuns;
    }

    private void incrementAndSaveCountOfRunApp() {
        // Reads and writes straight away instead of waiting for save, so the launch is counted
        // even if save never runs. Example: a stored 4 becomes 5, both in mCountRuns and in
        // preferences.
        mCountRuns = mPrefs.getInt(APP_PREF_COUNT_RUNS, 0);

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(APP_PREF_COUNT_RUNS, ++mCountRuns);
        editor.apply();
    }

    public void setRateDialogWasShown(boolean value) {
        mRateDialogWasShown = value;
    }

    public boolean rateDialogWasShown() {
        return mRateDialogWasShown;
    }

    public boolean isSaveOpenTabs() {
        return mSaveOpenTabs;
    }

    public void setSaveOpenTabs(boolean save) {
        mSaveOpenTabs = save;
    }

    public void saveDefaultTransDir() {
        SharedPreferences.Editor editor = mPrefs.edit();
        // Unlike save, this writes the direction even when it is invalid, and a null direction is
        // stored as two empty codes, which initDefaultTransDir reads back as "".
        editor.putString(APP_PREF_FROMLANG, mTransDir == null ? "" : mTransDir.getFromLangCode());
        editor.putString(APP_PREF_TOLANG, mTransDir == null ? "" : mTransDir.getToLangCode());
        editor.apply();
    }

    public LBTransDir getDefaultTransDir() {
        return mTransDir;
    }

    public boolean defaultTransDirIsInvalid() {
        // Requires mTransDir to be non-null, which holds after init and before free.
        return mTransDir.isInvalid();
    }

    public void updateTransDir() {
        if(mTransDir != null) {
            ITranslator translator = LBBrowser.getTranslator();
            if(translator != null) {
                LBLang fromlang = mTransDir.getFromLang();
                if(fromlang != null) {
                    // Replaces each language with the translator's object for the same code, so a
                    // direction built from stored codes uses the translator's instances. It does
                    // nothing when there is no translator or no direction, and it skips any side
                    // that is null.
                    mTransDir.setFromLang(translator.getLangByCode(fromlang.getCode()));
                }
                LBLang tolang = mTransDir.getToLang();
                if(tolang != null) {
                    mTransDir.setToLang(translator.getLangByCode(tolang.getCode()));
                }
            }
        }
    }

    private void saveIsFirstRunToFalse() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(APP_PREF_FIRSTRUN, false);
        editor.apply();
    }

    public String getStartPage() {
        return mStartPage;
    }

    public void setStartPage(String url) {
        mStartPage = url;
    }

    public void saveStartPage() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(APP_PREF_STARTPAGE, mStartPage == null ? "" : mStartPage);
        editor.apply();
    }

    public boolean isEmptyStartPage() {
        return StringUtils.isEmpty(mStartPage);
    }

    public String getUserAgentForCore() {
        // When the field is null, a new string is generated on each call and is not stored.
        return mUserAgentForCore == null ? getObvolixRandomUserAgent() : mUserAgentForCore;
    }

    public void setUserAgentForCore(String ua) {
        mUserAgentForCore = ua;
    }

    public void saveUserAgentForCore() {
        SharedPreferences.Editor editor = mPrefs.edit();
        // Android treats putString with null as a remove, so a null value here makes the next init
        // fall back to the default.
        editor.putString(APP_PREF_UA, mUserAgentForCore);
        editor.apply();
    }

    public String getObvolixUserAgent() {
        return mObvolixUserAgent;
    }

    public String getHostIC() {
        return mHostIC == null ? LBConst.HTTP.HOST_IC : mHostIC;
    }

    public void setHostIC(String url) {
        mHostIC = url;
    }

    public void saveHostIC() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(APP_PREF_HOST_IC, mHostIC);
        editor.apply();
    }

    private String getObvolixRandomUserAgent() {
        String randomStr = WebUtils.getRandomString();
        // String.replace fills every {ver} placeholder in LBConst.HTTP.DEFAULT_UA with the string
        // from WebUtils.getRandomString.
        return LBConst.HTTP.DEFAULT_UA
                .replace("{ver}", randomStr);
    }

    public boolean isSaveHistory() {
        return mSaveHistory;
    }

    public void setSaveHistory(boolean save) {
        mSaveHistory = save;
    }

    public boolean isSaveCache() {
        return mSaveCache;
    }

    public void setSaveCache(boolean save) {
        mSaveCache = save;
    }

    public void saveHistorySettings() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(APP_PREF_SAVEHIST, mSaveHistory);
        editor.putBoolean(APP_PREF_SAVECACHE, mSaveCache);
        editor.apply();
    }

    public void setTransOFF(boolean value) {
        mTransOFF = value;
    }

    public boolean isTransOFF() {
        return mTransOFF;
    }

    public void setTransOnTapOFF(boolean value) {
        mTransTapOFF = value;
    }

    public boolean isTransTapOFF() {
        return mTransTapOFF;
    }

    public void setVisibilityTransInlineButton(int visibility) {
        // Any value other than View.VISIBLE counts as hidden; for example, both INVISIBLE and GONE
        // set the flag to true.
        mHideTrInlineBtn = (visibility != View.VISIBLE);
    }

    public boolean isHiddenTransInlineButton() {
        return mHideTrInlineBtn;
    }

    public void setShowQuickHelp(boolean value) {
        mShowQuickHelp = value;
    }

    public boolean isShowQuickHelp() {
        return mShowQuickHelp;
    }

    public void setShowQuickTrans(boolean value) {
        mShowQuickTrans = value;
    }

    public boolean isShowQuickTrans() {
        return mShowQuickTrans;
    }

    public void setManuallyChangedTransPageEngine(boolean value) {
        mManuallyChangedTransPageEngine = value;
    }

    public boolean isManuallyChangedTransPageEngine() {
        return mManuallyChangedTransPageEngine;
    }

    public void loadFromJSON(String jsonString) {
        // Passes the manual-change flag along with the JSON so the engine set receives both.
        mTransPageEngines.loadFromJSON(jsonString, mManuallyChangedTransPageEngine);
    }

    public void loadFromBackendAsync(final Context context) {
        // Cancels a previous load that is still running, so at most one fetch is active at a time.
        if(mLoadBackendSubscription != null && !mLoadBackendSubscription.isUnsubscribed()) {
            mLoadBackendSubscription.unsubscribe();
        }
        mLoadBackendSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                ArrayList<LBServer> servers = LBBrowser.getInstance().getApiServers();
                // Servers are tried in the order given, and each result is emitted, nulls
                // included. The loop stops at the first non-null response, so later servers are
                // not contacted. An empty server list completes without emitting anything.
                for (int i = 0; i < servers.size(); i++) {
                    String content = loadFromBackendSync(context, servers.get(i));
                    subscriber.onNext(content);
                    if (content != null) {
                        break;
                    }
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String content) {
                        // A null emission means that server failed, so it is skipped and the next
                        // server's result is awaited.
                        if(content != null) {
                            loadFromJSON(content);
                            save();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors are swallowed, so a failed fetch leaves the current engine set
                    // unchanged.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private String loadFromBackendSync(Context context,
                                       LBServer fromServer) {
        // Sends a POST for the GET_SETTINGS method to the given server with a JSON body. The
        // returned text is what the caller treats as content, and null means no usable answer.
        return WebUtils.sendHttpRequestSync(
                LBAPIUtil.makeUrlForMethod(LBAPIUtil.APIMethod.GET_SETTINGS, fromServer),
                WebUtils.HttpMethod.POST,
                LBAPIUtil.makeHeadersForMethod(LBAPIUtil.APIMethod.GET_SETTINGS, context),
                LBAPIUtil.makeParamsForMethod(LBAPIUtil.APIMethod.GET_SETTINGS, context, null),
                LBConst.HTTP.MEDIA_TYPE_JSON
        );
    }

    public void setLastTabsUrlsFromList(@NonNull List<String> urls) {
        StringBuilder sb = new StringBuilder();
        // Null and empty URLs are skipped. Spaces inside a URL are removed because a single space
        // separates entries; for example, ["a.com", "", "b c.com"] becomes "a.com bc.com".
        for (String url : urls) {
            if(StringUtils.isNotEmpty(url)) {
                sb.append(url.replace(" ", ""));
                sb.append(" ");
            }
        }
        // trim removes the trailing separator added after the last URL.
        mLastTabsUrls = sb.toString().trim();
    }

    @NonNull
    public List<String> getLastTabsUrls() {
        List<String> list = new ArrayList<>();
        if(!StringUtils.isEmpty(mLastTabsUrls)) {
            // Splits on single spaces only, so a raw string with two spaces in a row, set through
            // setLastTabsUrls, gives an empty entry between them.
            String[] urls = mLastTabsUrls.split(" ");
            if(urls != null && urls.length != 0) {
                // Arrays.asList returns a fixed-size list, so callers cannot add or remove
                // entries. The empty case returns a normal ArrayList.
                list = Arrays.asList(urls);
            }
        }
        return list;
    }

    public void setLastTabsUrls(@NonNull String urls) {
        mLastTabsUrls = urls;
    }

    private void readListTopLevelsDomens(Context context) {
        // Loaded once per init from the assets file and returned as is by getListOfTopLevelDomens.
        mListOfTopLevelDoms = AssetsUtil.getStringsFromAsset(context, "domens.txt");
    }

    public List<String> getListOfTopLevelDomens() {
        return mListOfTopLevelDoms;
    }

    public void setIndexDefTransServer(int value) {
        mDefTransServer = value;
    }

    public int getIndexOfDefTransServer() {
        return mDefTransServer;
    }

    public int getDefSearchEngine() {
        return mDefSearchEngine;
    }

    public void setDefSearchEngine(int searchEngine) {
        mDefSearchEngine = searchEngine;
    }

    public TransPageEngines getTransPageEngines() {
        return mTransPageEngines;
    }

    public TransPageEngine getDefaultTransPageEngine() {
        return mTransPageEngines.getDefaultEngine();
    }

    public void setDefaultTransPageEngine(String name) {
        // If no engine has this name, the current default stays unchanged.
        TransPageEngine engine = mTransPageEngines.findByName(name);
        if(engine != null) {
            mTransPageEngines.setDefaultEngine(engine);
        }
    }
}
