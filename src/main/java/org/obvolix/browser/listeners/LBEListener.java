/*
 * Wraps an LBEvent callback with a numeric ID and a run-on-UI flag, and registers each new wrapper
 * in LBEListeners so it can later be found by ID and completed.
 */
package org.obvolix.browser.listeners;

import java.util.HashMap;
import java.util.Map;

import org.obvolix.browser.notifications.LBNotification;

public class LBEListener implements LBEvent {
    private static int mLastID = 0;

    private LBEvent mEvent;
    private boolean mRunOnUI;
    private int mID;

    private LBEListener(){ }

    public LBEListener(boolean runOnUI, LBEvent onListener){
        mEvent = onListener;
        mRunOnUI = runOnUI;
        // IDs come from a static counter, so the first listener gets 1, the next 2, and so on.
        mID = ++mLastID;
        LBEListeners.add(this);
    }

    public boolean runOnUI(){
        return mRunOnUI;
    }

    public int getID(){
        return mID;
    }

    @Override
    public void onResult(LBNotification result){
        mEvent.onResult(result);
    }


    /**
     * Returns a fresh map with this ID under "listenerID", such as {"listenerID": "3"}.
     */
    public Map<String, String> getPreparedParamsForJS(){
        String sId = Integer.toString(mID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("listenerID", sId);
        return params;
    }
}
