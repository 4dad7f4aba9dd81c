package org.obvolix.browser.utils;

import android.app.Activity;

import org.obvolix.browser.LBBrowser;

/**
 * методы решающие определённые задачи в многопоточности
 */
public class LBThreads {

  /**
   * заталкивает поток выполнения в основной поток отрисовки
   *
   * @param _activity активность; если null, берётся активность браузера
   * @param runnable задача для выполнения
   */
  public static void runOnUI(Activity _activity, Runnable runnable){

    // Falls back to the browser's activity. If that is also null, the runnable is silently dropped
    // and never runs.
    if( _activity == null ){
      _activity = LBBrowser.getInstance().getActivity();
    }

    if( _activity != null ) {
      _activity.runOnUiThread(runnable);
    }
  }

}
