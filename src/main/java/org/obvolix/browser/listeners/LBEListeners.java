/*
 * Keeps a static queue of pending LBEListener objects so that a result arriving later can be
 * routed back by listener ID. Listeners enter through add when they are constructed and are looked
 * up with getListenerByID. They leave through remove once completeListener has delivered their
 * result, either directly or on the UI thread via LBThreads.
 */
package org.obvolix.browser.listeners;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Queue;

import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.utils.LBThreads;

public class LBEListeners {
    private static LBEListeners _instance;
    private static Queue<LBEListener> mListeners;

    private LBEListeners() {
    }

    /**
     * Creates the instance and a fresh empty queue together. Because free clears the queue and
     * drops the instance, the next getInstance starts again with an empty queue.
     */
    public static LBEListeners getInstance(){
        if (_instance == null) {
            _instance = new LBEListeners();
            mListeners = new ArrayDeque<>();
        }
        return _instance;
    }

    public void free(){
        mListeners.clear();
        _instance = null;
    }

    /**
     * Calls getInstance first so that the queue exists before the listener is appended.
     */
    public static void add(LBEListener listener){
        getInstance();

        if (mListeners == null){
            mListeners = new ArrayDeque<>();
        }
        mListeners.add(listener);
    }

    public static void remove(LBEListener listener){
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    public LBEListener getListenerByID(int id){
        LBEListener result = null;
        if (mListeners != null) {
            for (LBEListener ls : mListeners) {
                if (ls.getID() == id) {
                    result = ls;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Delivers the result and then removes the listener. When runOnUI is set, both steps run on
     * the UI thread; otherwise they run on the caller's thread. A null listener is ignored.
     */
    public static void completeListener(LBEListener listener, LBNotification result, Activity activity){
        if (listener != null){
             if (listener.runOnUI()){
                 LBThreads.runOnUI(activity, new Runnable() {
                     @Override
                     public void run() {
                         listener.onResult(result);
                         remove(listener);
                     }
                 });
            } else {
                 listener.onResult(result);
                 remove(listener);
             }
        }
    }
}
