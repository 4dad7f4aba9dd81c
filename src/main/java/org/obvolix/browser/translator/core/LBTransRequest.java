/*
 * Pairs the data of one translation with the tab it belongs to, and tags the pair with an id taken
 * from the current time when it is created.
 */
package org.obvolix.browser.translator.core;

import org.obvolix.browser.tabs.LBTab;
import org.obvolix.browser.translator.core.messages.TransData;
import org.obvolix.browser.utils.TimeUtil;

public class LBTransRequest
{
    private TransData mTransData;
    private LBTab mTab;
    private long mId;

    //===============================================================================================
    public LBTransRequest (TransData transData, LBTab tab)
    {
        mTab = tab;
        mTransData = transData;

        mId = TimeUtil.getCurrentTime();
    }
    //===============================================================================================
}
