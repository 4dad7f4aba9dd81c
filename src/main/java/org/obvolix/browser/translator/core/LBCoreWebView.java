/*
 * Hosts the translator core page and reports once that it has finished loading.
 * setFinishLoadListener stores a listener and an activity, and completeFinishLoadListener
 * completes that listener with a success notification for loading the core.
 */
package org.obvolix.browser.translator.core;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEListeners;
import org.obvolix.browser.notifications.OperStatus;

public class LBCoreWebView extends WebView
{
  private LBEListener mFinishLoadListener;
  private Activity mActivity;
  private boolean mCoreLoaded = false;

  public LBCoreWebView(Context context) { super(context); }

  public boolean coreLoaded() {
    return this.mCoreLoaded;
  }

  public void setFinishLoadListener(LBEListener finishLoadListener, Activity activity) {
    this.mFinishLoadListener = finishLoadListener;
    this.mActivity = activity;
  }

  /**
   * Fires at most once per view: after it runs, mCoreLoaded stays true, so later calls only clear
   * the stored activity.
   */
  public void completeFinishLoadListener()
  {
    if ((!coreLoaded()) && (this.mFinishLoadListener != null)) {
      LBEListeners.completeListener(this.mFinishLoadListener, LBBrowser.createNotifForSuccess(OperStatus.Operation.LOAD_TRANSLATOR_CORE, "", null), this.mActivity);

      this.mFinishLoadListener = null;
      this.mCoreLoaded = true;
    }
    this.mActivity = null;
  }
}
