/*
 * Represents one browser tab: an id from LBTabsManager, a web view created on demand, plus a
 * screenshot, title and use times. Most calls pass through to LBWebView and do nothing when the
 * tab has none yet. initPage, loadUrl and setUrl with a non-empty URL create the web view first.
 * free releases the web view and the recycled screenshot bitmap.
 */
package org.obvolix.browser.tabs;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.bookmarks.LBBookmarksManager;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEListeners;
import org.obvolix.browser.notifications.OperStatus;
import org.obvolix.browser.view.MainActivity;

public class LBTab {
    private int mId;
    private LBWebView mWebView;
    private int mParentTabId = 0;
    /**
     * Owned by the tab: replacing it with setScreenShot, or calling free, recycles it.
     */
    private Bitmap mScreenShot;
    private String mTitle;
    /**
     * Updated when the web view is created and on reload, load, back and forward, so it records
     * the last navigation rather than the last time the tab was viewed.
     */
    private Date mTimeLastUse;
    private Date mTimeStartLoading;

    /**
     * The id is taken even without a web view; such a tab is light until something creates its
     * page.
     */
    public LBTab(boolean withWebView) {
        mId = LBTabsManager.getInstance().getNewTabId();
        if (withWebView) {
            initWebView();
        }
    }

    public void free() {
        try {
            // Order matters: the web view's own cleanup runs, then its children are detached, then
            // it is destroyed. Exceptions are printed and not rethrown.
            if (mWebView != null) {
                mWebView.free();
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
            if (mScreenShot != null) {
                mScreenShot.recycle();
                mScreenShot = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initPage() {
        if (mWebView == null) {
            initWebView();
        }
    }

    public boolean wasInitializedPage() {
        return (mWebView != null ? true : false);
    }

    public int getID() {
        return mId;
    }

    public int getParentTabID() {
        return mParentTabId;
    }

    public void setParentTabID(int parentId) {
        mParentTabId = parentId;
    }

    public LBWebView getWebView() {
        return mWebView;
    }

    public void saveState(Bundle outState) {
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (mWebView != null) {
            mWebView.restoreState(savedInstanceState);
        }
    }

    /**
     * Needs LBBrowser to already hold the main activity. It uses the application context rather
     * than the activity itself.
     */
    private void initWebView() {
        LBBrowser browser = LBBrowser.getInstance();
        MainActivity activity = browser.getActivity();
        mWebView = new LBWebView(activity.getApplicationContext());
        setTimeLastUse(new Date());
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
            setTimeLastUse(new Date());
        }
    }

    public void loadUrl(String url) {
        if (mWebView == null) {
            initWebView();
        }
        if (mWebView != null) {
            mWebView.loadUrl(url);
            // Records when loading started, in addition to the last-use time.
            mTimeStartLoading = new Date();
            setTimeLastUse(new Date());
        }
    }

    public void setSaveCache(boolean saveCache) {
        if (mWebView != null) {
            mWebView.setSaveCache(saveCache);
        }
    }

    public void runJS(String js) {
        if (mWebView != null) {
            mWebView.runJS(js);
        }
    }

    public String getUrl() {
        // Returns an empty string rather than null when there is no web view.
        return (mWebView != null ? mWebView.getUrl() : "");
    }

    public void setUrl(String url) {
        // An empty URL on a tab without a web view does nothing instead of creating one.
        if (!StringUtils.isEmpty(url) && mWebView == null) {
            initWebView();
        }
        if (mWebView != null) {
            mWebView.setUrl(url);
        }
    }

    public void getHTML(LBEListener listener) {
        if (mWebView != null) {
            mWebView.getHTML(listener);
        } else {
            LBEListeners.completeListener(listener, LBBrowser.createNotifForError(OperStatus.Operation.OTHER), null);
        }
    }

    public void selectedText(LBEListener listener) {
        if (mWebView != null) {
            mWebView.selectedText(listener);
        } else {
            LBEListeners.completeListener(listener, LBBrowser.createNotifForError(OperStatus.Operation.OTHER), null);
        }
    }

    public void clearSelection() {
        if (mWebView != null) {
            mWebView.clearSelection();
        }
    }

    public void setTranslatorOFF() {
        if (mWebView != null) {
            mWebView.setTranslatorOFF();
        }
    }

    public void setTranslatorON() {
        if (mWebView != null) {
            mWebView.setTranslatorON();
        }
    }

    public void hideTransButton() {
        if (mWebView != null) {
            mWebView.hideTransButton();
        }
    }

    public void showTransButton() {
        if (mWebView != null) {
            mWebView.showTransButton();
        }
    }

    public void setTransButtonTitle(String title) {
        if (mWebView != null) {
            mWebView.setTransButtonTitle(title);
        }
    }

    public Date getTimeStartLoading() {
        return mTimeStartLoading;
    }

    public Date getTimeLastUse() {
        return mTimeLastUse;
    }

    public boolean canGoBack() {
        return (mWebView != null ? mWebView.canGoBack() : false);
    }

    public boolean canGoForward() {
        return (mWebView != null ? mWebView.canGoForward() : false);
    }

    public void goBack() {
        // The last-use time changes only when a step back actually happens.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            setTimeLastUse(new Date());
        }
    }

    public void goForward() {
        if (mWebView != null && mWebView.canGoForward()) {
            mWebView.goForward();
            setTimeLastUse(new Date());
        }
    }

    public void setTimeLastUse(Date time) {
        mTimeLastUse = time;
    }

    public Bitmap getScreenShot() {
        return mScreenShot;
    }

    public void setScreenShot(Bitmap bitmap) {
        // The previous bitmap is recycled before the new one is stored, so callers must stop using
        // the old bitmap.
        if (mScreenShot != null && !mScreenShot.isRecycled()) {
            mScreenShot.recycle();
            mScreenShot = null;
        }
        mScreenShot = bitmap;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void clearCache(boolean includeDiskFiles) {
        if (mWebView != null) {
            // true clears all cache, including disk files; false clears only the memory cache.
            if (includeDiskFiles) {
                mWebView.clearAllCache();
            } else {
                mWebView.clearMemoryCache();
            }
        }
    }

    public void addToBookmarks() {
        if (mWebView != null) {
            String url = mWebView.getUrl();
            if (!StringUtils.isEmpty(url)) {
                // screenshot
                LBBrowser browser = LBBrowser.getInstance();
                // The bookmark gets whatever mScreenShot holds after makeScreenShot returns, and
                // it is added at the last position.
                browser.makeScreenShot();
                LBBookmarksManager bm = LBBookmarksManager.getInstance();
                bm.add(url, getTitle(), mScreenShot, false, LBBookmarksManager.LAST_BM_POSITION);
            }
        }
    }

    public void onPowerOnTranslator() {
        if (mWebView != null) {
            // Only pages the browser says need translating get the script. It is injected under
            // the web view's inject lock, then the translator is switched on.
            if (LBBrowser.getInstance().needTranslatePage(getUrl())) {
                synchronized (mWebView.getInjectLock()) {
                    mWebView.injectLBJS();
                }
                mWebView.setTranslatorON();
            }
        }
    }

    public void onPowerOFFTranslator() {
        // Switches the translator off regardless of the page URL.
        if (mWebView != null) {
            mWebView.setTranslatorOFF();
        }
    }
}
