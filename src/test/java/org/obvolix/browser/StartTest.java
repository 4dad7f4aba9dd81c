package org.obvolix.browser;

import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.obvolix.QuickTranslateView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends BrowserTestBase {

    @Test
    public void mainScreenHoldsUrlBarWebViewsAndQuickTranslatePanel() {
        startBrowser();
        assertNotNull(activity.findViewById(R.id.urlEditText));
        assertTrue(activity.findViewById(R.id.urlEditText) instanceof AutoCompleteTextView);
        assertTrue(activity.getQuickTransView() instanceof QuickTranslateView);
        // LBBrowser opens one tab at start, and its web view stands in the container.
        assertEquals(1, LBBrowser.getInstance().getCountOfTabs());
        assertEquals(1, activity.getWebViewContainer().getChildCount());
    }
}
