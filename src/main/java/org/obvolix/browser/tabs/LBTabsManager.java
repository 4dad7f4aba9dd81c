/*
 * Keeps the browser's open tabs in one shared instance and decides which tab's page fills the
 * shared web view container. Urls open in the active tab, in a given tab or in a new tab; tab
 * counts are capped by dropping the least recently used tab, and closing a tab hands focus to its
 * parent or to a neighbour. Each switch, close or navigation refreshes the activity's url and tab
 * count and persists the open urls, with the active tab first. Page callbacks from the web views
 * come back here to update titles, progress and back/forward state.
 */
package org.obvolix.browser.tabs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEListeners;
import org.obvolix.browser.listeners.LBEvent;
import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.notifications.OperStatus;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.translator.ITranslatorChangeState;
import org.obvolix.browser.utils.WebUtils;
import org.obvolix.browser.view.MainActivity;

public class LBTabsManager implements IPageEvents, ITranslatorChangeState {
    private static LBTabsManager _instance;

    /**
     * Static and reset by getInstance and free, so it lives exactly as long as the singleton;
     * every method assumes it is non-null, that is, called between getInstance and free.
     */
    private static ArrayList<LBTab> mTabs;

    /**
     * Last id handed out by getNewTabId; reset to 0 with the list, so ids start again from 1 after
     * free.
     */
    private static int mMaxTabId = 0;

    /**
     * Tab whose view is currently in the container; null only before the first tab is set active
     * or after every tab is cleared.
     */
    private LBTab mActiveTab;

    private LBTabsManager()
    {

    }

    /**
     * Lazily creates the instance together with an empty list, so a call after free starts over
     * with no tabs.
     */
    public static LBTabsManager getInstance()
    {
        if(_instance == null) {
            _instance = new LBTabsManager();
            mTabs = new ArrayList<>();
            mMaxTabId=0;
        }
        return _instance;
    }

    public void init() {
        addBlankTab();
    }

    /**
     * Frees every tab and drops the singleton; the next getInstance builds a new empty manager.
     */
    public void free() {
        for(LBTab tab: mTabs) {
            tab.free();
        }

        mActiveTab = null;
        mTabs.clear();
        mTabs = null;
        _instance = null;
    }

    public void freeMemory() {
        for(LBTab tab: mTabs) {
            tab.clearCache(false);
        }
    }

    public void updateActivityUrlText()
    {
        if(mActiveTab!=null && mActiveTab.getUrl()!=null)
            LBBrowser.getInstance().getActivity().setUrlText(mActiveTab.getUrl(), true);
    }

    public void updateActivityTabsText()
    {
        LBBrowser.getInstance().getActivity().onUpdateCountOfTabs();
    }

    public void updateViews()
    {
        updateActivityUrlText();
        updateActivityTabsText();
    }

    public void setFocusToUrlEditText() {
        LBBrowser.getInstance().getActivity().setFocusToUrlEditText();
    }

    public int getCountOfTabs()
    {
        return mTabs.size();
    }

    public static ArrayList<LBTab> getTabs() {
        return mTabs;
    }

    /**
     * Works on a copy, so the order of mTabs is left untouched; the result is ascending by last
     * use, oldest tab first.
     */
    public static ArrayList<LBTab> getTabsSortedByTime() {
        ArrayList<LBTab> sortedTabs = new ArrayList<>(mTabs);
        Collections.sort(sortedTabs, new Comparator<LBTab>() {
            @Override
            public int compare(LBTab lbTab, LBTab lbTab2) {
                return lbTab.getTimeLastUse().compareTo(lbTab2.getTimeLastUse());
            }
        });
        return sortedTabs;
    }

    /**
     * A position past the end gives null, while a negative one throws inside the try and gives the
     * empty string.
     */
    public String getTitleOfTab(int pos)
    {
        String title = "";
        try{
            title = pos < mTabs.size() ? mTabs.get(pos).getTitle() : null;
        } catch (Exception e) {
            title = "";
        }
        return title;
    }

    public Bitmap getScreenShotOfTab(int pos)
    {
        Bitmap screenShot = null;
        try{
            screenShot = pos < mTabs.size() ? mTabs.get(pos).getScreenShot() : null;
        } catch (Exception e) {
            screenShot = null;
        }

        return screenShot;
    }

    public void getHTMLOfActiveTab(LBEListener listener) {
        if(mActiveTab == null)
            LBEListeners.completeListener(listener,
                    LBBrowser.createNotifForError(OperStatus.Operation.OTHER), null);
        else
            mActiveTab.getHTML(listener);
    }

    /**
     * Pre-increment, so the first id is 1 and each call gives a new, larger id.
     */
    public int getNewTabId()
    {
        return ++mMaxTabId;
    }

    /**
     * Opens the url in the active tab unless there is no active tab, or the url passes
     * WebUtils.isGoogleTrUrl while the active tab's url does not; in those cases a new tab is made
     * active first.
     */
    public void openUrlForActiveTab(String url) {

        boolean needCreateNewTab = false;
        if( mActiveTab == null )
            needCreateNewTab = true;
        else if(!tabIsGoogleTrPage(mActiveTab)) {
            if(WebUtils.isGoogleTrUrl(url))
                needCreateNewTab = true;
        }

        if(needCreateNewTab) {
            LBTab newTab = addNewTab();
            // The outgoing tab's screenshot is taken before the switch, while its view is still in
            // the container; the new tab records it as its parent.
            if(mActiveTab!=null) {
                makeScreenShotForTab(mActiveTab);
                newTab.setParentTabID(mActiveTab.getID());
            }
            setActiveTab(newTab);
        }
        // mActiveTab is non-null from here on, because a missing active tab always led to a new
        // one being set above.
        LBBrowser.getInstance().
                onChangeStatePageActions(mActiveTab.canGoBack(), mActiveTab.canGoForward(), true);
        loadDataUrlForTab(url, mActiveTab);
    }

    /**
     * A tab other than the active one loads in the background: its page is created but not put in
     * the container, and the back/forward state shown stays that of the active tab.
     */
    public void openUrlForTab(String url, LBTab tab) {

        if(!tab.wasInitializedPage())
            initPage(tab);

        if(mActiveTab == null || tab == mActiveTab)
            openUrlForActiveTab(url);
        else {

            boolean needCreateNewTab = false;
            if (tab == null)
                needCreateNewTab = true;
            else if (!tabIsGoogleTrPage(tab)) {
                if (WebUtils.isGoogleTrUrl(url))
                    needCreateNewTab = true;
            }

            if (needCreateNewTab) {
                LBTab newTab = addNewTab();
                if (tab != null) makeScreenShotForTab(tab);
                tab = newTab;
            }
            LBBrowser.getInstance().
                    onChangeStatePageActions(mActiveTab.canGoBack(), mActiveTab.canGoForward(), true);
            loadDataUrlForTab(url, tab);
        }
    }

    /**
     * Unlike openUrlForActiveTab, always creates a new tab and makes it active before loading.
     */
    public void openUrlInNewTab(String url) {
        LBTab newTab = addNewTab();
        if(mActiveTab != null)
            makeScreenShotForTab(mActiveTab);
        setActiveTab(newTab);
        loadDataUrlForTab(url, mActiveTab);
        LBBrowser.getInstance().
                onChangeStatePageActions(mActiveTab.canGoBack(), mActiveTab.canGoForward(), true);
    }

    /**
     * With 9 tabs open the least recently used one is closed first, so at most 9 tabs stay open
     * whichever path adds a tab.
     */
    private LBTab addNewTab() {
        if(mTabs.size()==LBConst.TABS.MAX_TABS_COUNT)
            deleteOldestTab();
        LBTab newTab = new LBTab(false);
        mTabs.add(newTab);
        return newTab;
    }

    private LBTab addNewTabWithWebView() {
        if(mTabs.size()==LBConst.TABS.MAX_TABS_COUNT)
            deleteOldestTab();
        LBTab newTab = new LBTab(true);
        mTabs.add(newTab);
        return newTab;
    }

    /**
     * The blank tab gets no page yet, so setActiveTab shows the quick translation view in its
     * place until a url is loaded.
     */
    public LBTab addBlankTab(){
        if (mActiveTab != null)
            makeScreenShotForTab(mActiveTab);

        final LBTab newTab = addNewTab();
        LBBrowser brow = LBBrowser.getInstance();
        Activity activity = brow.getActivity();
        if (activity != null) {
            newTab.setTitle(activity.getString(R.string.new_tab_blank_title));
            newTab.setUrl("");
        }
        setActiveTab(newTab);
        brow.onChangeStatePageActions(false, false, false);
        updateViews();
        return newTab;
    }

    /**
     * Unlike addBlankTab, the tab is built with its web view and records the current active tab as
     * its parent, so closing it returns to that tab.
     */
    public LBTab addBlankTabWithEmptyPage(){
        if (mActiveTab != null)
            makeScreenShotForTab(mActiveTab);

        final LBTab newTab = addNewTabWithWebView();
        if (mActiveTab != null)
            newTab.setParentTabID(mActiveTab.getID());
        LBBrowser brow = LBBrowser.getInstance();
        Activity activity = brow.getActivity();
        if (activity != null) {
            newTab.setTitle(activity.getString(R.string.new_tab_blank_title));
            newTab.setUrl("");
        }
        setActiveTab(newTab);
        brow.onChangeStatePageActions(false, false, false);
        updateViews();
        return newTab;
    }

    /**
     * The list is saved while it is empty and no tab is active, then one blank tab is added, so
     * at least one tab remains open.
     */
    public void closeAllTabs()
    {
        for(LBTab tab: mTabs)
            tab.free();
        mTabs.clear();
        mActiveTab = null;

        saveOpenTabsUrls();
        addBlankTab();
        updateViews();
    }

    public void reloadActiveTab() {
        if(mActiveTab != null)
            mActiveTab.reload();
    }

    /**
     * A tab's page is created the first time it loads a url; for the active tab initPage puts its
     * web view into the container, replacing whatever is shown there.
     */
    private void loadDataUrlForTab(String dataURL, LBTab tab) {

        if(!tab.wasInitializedPage())
            initPage(tab);

        tab.loadUrl(dataURL);

        if(mActiveTab == tab)
            updateActivityUrlText();
    }

    /**
     * Expects an active tab; does nothing when the active tab already shows the url, and otherwise
     * switches to the first tab whose url matches, ignoring case.
     */
    public void openTabWithUrl(String url) {
        String activeUrl = mActiveTab.getUrl();
        if(activeUrl ==null || !activeUrl.equalsIgnoreCase(url)) {
            for (LBTab tab : mTabs) {
                String tabURL = tab.getUrl();
                if (tabURL != null && tabURL.equalsIgnoreCase(url)) {
                    setActiveTab(tab);
                    break;
                }
            }
        }
    }
    /**
     * Does nothing when there is no active tab or when the id already belongs to it.
     */
    public void openTabWithID(Integer id) {
        int tabId = id;
        if(mActiveTab!=null && mActiveTab.getID() != tabId) {
            for (LBTab tab : mTabs) {
                if (tab.getID() == tabId) {
                    setActiveTab(tab);
                    break;
                }
            }
        }
    }

    public void closeAllNotActiveBlankTabs() {
        // iterate over a copy: closeTab removes tabs from mTabs
        for(LBTab tab: new ArrayList<>(mTabs)) {
            if(tab == mActiveTab) continue;
            String url = tab.getUrl();
            // Both null and empty urls count as blank.
            if(StringUtils.isEmpty(url))
                closeTab(tab);
        }
    }

    /**
     * With one tab left the activity is finished instead and that tab is not removed.
     */
    public void closeActiveTab() {
        if(mActiveTab != null) {
            if(getCountOfTabs()==1) {
                LBBrowser brow = LBBrowser.getInstance();
                MainActivity activity = brow.getActivity();
                activity.finish();
            }
            else {
                final LBTab closedTab = mActiveTab;

                // A parent that was already closed is not found, so the fallback below picks a tab
                // by position.
                LBTab parentTab = getTabByID(mActiveTab.getParentTabID());
                LBTab nextTab;
                if(parentTab !=null)
                    nextTab = parentTab;
                else {

                    // Takes the last tab, or the one before it when the active tab is last; e.g.
                    // with tabs A, B, C and C active, index 2 equals C's index, so B becomes
                    // active.
                    int idxNextTab = mTabs.size() - 1;
                    if (idxNextTab == mTabs.indexOf(mActiveTab))
                        --idxNextTab;

                    nextTab = mTabs.get(idxNextTab);
                }
                // The next tab is shown before the closed one is freed, so the container never
                // holds a freed view.
                setActiveTab(nextTab);
                deleteTab(closedTab);
            }
            updateViews();
        }
    }

    /**
     * Closing a non-active tab removes that tab only; the active tab stays.
     */
    public void closeTab(LBTab tab) {
        if(tab == null)
            return;

        if(mActiveTab==tab)
            closeActiveTab();
        else
            deleteTab(tab);
    }

    /**
     * Falls back to the first tab in the list when findOldestTab finds none.
     */
    private void deleteOldestTab() {

        LBTab oldestTab = findOldestTab();

        if(oldestTab==null && mTabs.size() > 0)
            oldestTab = mTabs.get(0);

        if(oldestTab !=null)
            deleteTab(oldestTab);
    }

    /**
     * Every removal is persisted right away, so the saved url list matches the open tabs.
     */
    private void deleteTab(LBTab tab) {

        mTabs.remove(tab);
        tab.free();
        saveOpenTabsUrls();
        updateViews();
    }

    /**
     * Nothing happens without a container; for a tab that is not active only the page is created.
     */
    private void initPage(LBTab tab) {
        LBBrowser brow = LBBrowser.getInstance();
        FrameLayout  webViewContainer = brow.getWebViewContainer();
        if(webViewContainer!=null) {
            tab.initPage();
            if(tab != mActiveTab)
                return;
            webViewContainer.removeAllViews();
            LBWebView webView = tab.getWebView();
            webViewContainer.addView(webView);
            updateViews();
            brow.onProgressChanged(webView,webView.getProgress());
        }
    }

    /**
     * Does nothing, not even change the active tab, when the container is missing.
     */
    private void setActiveTab(LBTab tab) {
        LBBrowser brow = LBBrowser.getInstance();
        FrameLayout  webViewContainer = brow.getWebViewContainer();
        if(webViewContainer!=null) {
            webViewContainer.removeAllViews();
            mActiveTab = tab;
            if(tab.wasInitializedPage()) {
                LBWebView webView = tab.getWebView();
                webViewContainer.addView(webView);
                brow.onProgressChanged(webView,webView.getProgress());
            }
            else {
                // A tab without a page yet shows the quick translation view, with progress reset
                // to 0.
                ViewGroup qTransView = brow.getQuickTransView();
                if(qTransView!=null)
                    webViewContainer.addView(qTransView);
                brow.onProgressChanged(null,0);
            }
            // The new timestamp moves this tab to the end of the order used by getTabsSortedByTime
            // and findOldestTab.
            mActiveTab.setTimeLastUse(new Date());
            updateViews();
            // Tabs with an empty url are not saved, so switching to a blank tab skips the write.
            if (StringUtils.isNotEmpty(mActiveTab.getUrl()))
                saveOpenTabsUrls();
            brow.onChangeStatePageActions(mActiveTab.canGoBack(), mActiveTab.canGoForward(), true);
        }
    }

    /**
     * Starts from the current time and keeps only strictly earlier times, so on ties the first tab
     * in list order wins; if no time is earlier than now the result is null.
     */
    public LBTab findOldestTab(){
        LBTab oldestTab = null;
        Date minDate = new Date();
        for(LBTab tab: mTabs){
            if(tab.getTimeLastUse().before(minDate)){
                oldestTab = tab;
                minDate = tab.getTimeLastUse();
            }
        }
        return oldestTab;
    }

    public boolean isFocusedWebViewInActiveTab()
    {
        boolean focused = false;
        if(mActiveTab !=null) {
            WebView webview = mActiveTab.getWebView();
            if(webview !=null && webview.hasFocus())
                focused = true;
        }
        return focused;
    }

    /**
     * Expects an active tab; going back counts as a use, so it refreshes the timestamp and the
     * saved urls.
     */
    private void goBackForActiveTab() {
        mActiveTab.goBack();
        mActiveTab.setTimeLastUse(new Date());
        saveOpenTabsUrls();
        updateViews();
    }

    private void goForwardForActiveTab() {
        mActiveTab.goForward();
        mActiveTab.setTimeLastUse(new Date());
        saveOpenTabsUrls();
        updateViews();
    }

    public boolean canGoBack()
    {
        return mActiveTab == null? false : mActiveTab.canGoBack();
    }

    /**
     * Back closes the tab when its url passes WebUtils.isGoogleTrUrl or when it has no history;
     * closing the last tab finishes the activity.
     */
    public void goBack()
    {
        if(mActiveTab == null) {
            LBBrowser brow = LBBrowser.getInstance();
            MainActivity activity = brow.getActivity();
            activity.finish();
        }
        else {
            if(tabIsGoogleTrPage(mActiveTab))
                closeActiveTab();
            else {
                if(mActiveTab.canGoBack())
                    goBackForActiveTab();
                else
                    closeActiveTab();
            }
        }
    }

    public void goForward()
    {
        if(mActiveTab != null ) {
                if(mActiveTab.canGoForward())
                    goForwardForActiveTab();
        }
    }

    /**
     * An initialized tab is captured from its own web view, otherwise from the whole container; a
     * null capture keeps the old screenshot.
     */
    public void makeScreenShotForTab(LBTab tab ) {
        if(tab!=null) {
            LBBrowser lbro = LBBrowser.getInstance();
            Bitmap shot = lbro.getActivity().getScreenShot(tab.wasInitializedPage()
                    ? tab.getWebView() : lbro.getWebViewContainer());
            if (shot != null)
                tab.setScreenShot(shot);
        }
    }

    public LBTab getActiveTab()
    {
        return mActiveTab;
    }

    public String getTitleOfActiveTab() {
        return mActiveTab != null ? mActiveTab.getTitle(): "";
    }

    public String getUrlOfActiveTab() {
        return mActiveTab != null ? mActiveTab.getUrl(): "";
    }

    private boolean tabIsGoogleTrPage(LBTab tab) {
        return WebUtils.isGoogleTrUrl(tab.getUrl());
    }

    /**
     * Saves only non-empty urls with spaces removed, active tab first and the rest in list order;
     * e.g. tabs a.com, blank, c.com with c.com active save c.com then a.com.
     */
    public void saveOpenTabsUrls() {
        ArrayList<String> tabsUrls = new ArrayList<>();

        try {
            //put active tab as first item in list
            boolean startActiveExcluded = mActiveTab == null || StringUtils.isEmpty(mActiveTab.getUrl());
            if(!startActiveExcluded) {
                String url = mActiveTab.getUrl().replace(" ", "");
                tabsUrls.add(url);
            }

            for (LBTab tab : mTabs) {
                // Skips the active tab only when it was already added first; with an empty active
                // url nothing was added, and its empty url is skipped below anyway.
                if (!startActiveExcluded && tab == mActiveTab) continue;
                String tabUrl = tab.getUrl();
                if (StringUtils.isNotEmpty(tabUrl)) {
                    tabUrl = tabUrl.replace(" ", "");
                    tabsUrls.add(tabUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LBSettings lbSettings = LBSettings.getInstance();
        lbSettings.setLastTabsUrlsFromList(tabsUrls);
        lbSettings.save();
    }

    /**
     * An empty or null title falls back to the tab's url, and to the empty string when that is
     * null too.
     */
    public String[] getTitlesOfTabs()
    {
        ArrayList<String> titles = new ArrayList<>();
        for(LBTab tab: mTabs)
        {
            String title = tab.getTitle();
            if(title==null) title = "";
            if(title.equalsIgnoreCase("")) title = tab.getUrl() == null ? "" : tab.getUrl();

            titles.add(title);
        }

        String[] res = new String[titles.size()];

        titles.toArray(res);
        return res;
    }

    public String[] getUrlsOfTabs()
    {
        ArrayList<String> urls = new ArrayList<>();
        for(LBTab tab: mTabs)
        {
            String url = tab.getUrl();
            if(url==null) url = "";
            urls.add(url);
        }

        String[] res = new String[urls.size()];

        urls.toArray(res);
        return res;
    }

    public Integer[] getIDsOfTabs()
    {
        ArrayList<Integer> tabsIDs = new ArrayList<>();
        for(LBTab tab: mTabs)
        {
            tabsIDs.add(tab.getID());
        }

        Integer[] res = new Integer[tabsIDs.size()];

        tabsIDs.toArray(res);
        return res;
    }

    /**
     * Returns the first tab with that id, or null if none is open.
     */
    public LBTab getTabByID(int ID)
    {
        LBTab foundTab = null;
        for(LBTab tab: mTabs)
        {
            if(tab.getID() == ID) {
                foundTab = tab;
                break;
            }
        }
        return foundTab;
    }

    /**
     * Compares by reference, so only the exact web view owned by a tab matches.
     */
    @Nullable
    public LBTab getTabByWebView(LBWebView view)
    {
        LBTab foundTab = null;
        for(LBTab tab: mTabs)
        {
            if(tab.getWebView() == view) {
                foundTab = tab;
                break;
            }
        }
        return foundTab;
    }

    public void selectedTextInActiveTab(LBEListener listener) {
        if(mActiveTab == null)
            LBEListeners.completeListener(listener,
                    LBBrowser.createNotifForError(OperStatus.Operation.OTHER), null);
        else
            mActiveTab.selectedText(listener);
    }

    /**
     * Gives 0 when there is no active tab or its page was not created yet.
     */
    public int getScrollYActiveTab(){
        return mActiveTab != null && mActiveTab.wasInitializedPage() ? mActiveTab.getWebView().getScrollY() : 0;
    }

    public void setSaveCache(boolean save) {
        for(LBTab tab: mTabs) {
            tab.setSaveCache(save);
        }
    }

    public void clearAllCache() {
        for(LBTab tab: mTabs) {
            tab.clearCache(true);
        }
    }


    @Override
    public void onRequestTransText(String text, boolean onTap) {

    }

    @Override
    public void onReturnHTMLSrc(final String htmlBody, final int listenerId) {

    }

    @Override
    public void onReturnSelText(String selText, int listenerId) {

    }

    @Override
    public void onSelectText(final String selText) {

    }

    @Override
    public void onTranslatorChangeState(boolean isON) {
        for(LBTab tab : mTabs) {
            if(isON)
                tab.onPowerOnTranslator();
            else
                tab.onPowerOFFTranslator();
        }
    }

    public void clearSelection(){
        if(mActiveTab!=null)
            mActiveTab.clearSelection();
    }

    public void hideTransButton() {
        for(LBTab tab : mTabs) {
            tab.hideTransButton();
        }
    }

    public void showTransButton() {
        for(LBTab tab : mTabs) {
            tab.showTransButton();
        }
    }

    public void setTransButtonTitle(String title) {
        for(LBTab tab : mTabs) {
                tab.setTransButtonTitle(title);
        }
    }
    
    public void addActiveTabToBookmarks() {
        if(mActiveTab != null)
            mActiveTab.addToBookmarks();
    }

    /**
     * Only the active tab's page updates the url text, so pages finishing in background tabs leave
     * the shown url alone.
     */
    @Override
    public void onPageFinished(LBWebView webView, String url) {
        LBTab tab = getTabByWebView(webView);
        if(tab!=null && tab==mActiveTab){
            MainActivity activity = LBBrowser.getInstance().getActivity();
            if(activity != null) {
                activity.setUrlText(url, false);
            }
        }
    }

    @Override
    public void onPageStarted(LBWebView webView, String url) {
        MainActivity activity = LBBrowser.getInstance().getActivity();

        // The result is ignored; the call is made only for what it does itself.
        WebUtils.checkNetworkConnection(activity, true,
                new LBEListener(false, new LBEvent() {
            @Override
            public void onResult(LBNotification notif) {

            }
        }));

        LBTab tab = getTabByWebView(webView);
        if(tab!=null && tab==mActiveTab){
            if(activity != null) {
                activity.setUrlText(url, true);
            }
        }

        // Refreshes back/forward state only for pages of the active tab.
        if(tab==mActiveTab)
            LBBrowser.getInstance().
                    onChangeStatePageActions(mActiveTab.canGoBack(),mActiveTab.canGoForward(),true);
    }

    @Override
    public void onReceivedTitle(LBWebView webView, String title) {
        LBTab tab = getTabByWebView(webView);
        if(tab!=null)
            tab.setTitle(title);
    }

    /**
     * Progress is stored on every web view, but only the active tab's progress reaches the
     * activity.
     */
    @Override
    public void onProgressChanged(LBWebView webView, int newProgress) {
        LBBrowser brow = LBBrowser.getInstance();
        if(webView!=null) {
            webView.setProgress(newProgress);
            if (mActiveTab == getTabByWebView(webView)) {
                brow.updateActivityProgress(newProgress);

                // Back/forward state is refreshed only in the 51 to 60 and 90 to 100 bands; e.g.
                // 55 and 95 refresh it, 70 does not.
                if((newProgress>50 && newProgress<=60) || newProgress>=90 ) {
                    brow.onChangeStatePageActions(mActiveTab.canGoBack(),mActiveTab.canGoForward(),true);
                }
            }
        }
        else {
            brow.updateActivityProgress(newProgress);
        }
    }
}
