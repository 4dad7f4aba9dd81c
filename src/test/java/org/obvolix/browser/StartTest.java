/*
 * Checks how the browser comes up: the single first tab and what it shows, the welcome screens on
 * a first run only, an outside view intent forwarded to the main screen, and the tabs of an
 * earlier run restored. Each test starts MainActivity through the base class and reads the result
 * from the LBBrowser singleton and the activity's views.
 */
package org.obvolix.browser;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.obvolix.browser.onboarder.WelcomeActivity;
import org.obvolix.browser.view.IntentBrowsableActivity;
import org.obvolix.browser.view.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends BrowserTestBase {

    @Test
    public void mainScreenOpensOneBlankTabShowingTheQuickTranslatePanel() {
        startBrowser();
        // LBBrowser opens one tab at start; with no start page it is blank, so the container holds
        // the quick-translate panel.
        assertEquals(1, LBBrowser.getInstance().getCountOfTabs());
        // One child, the panel, and no web view in its place.
        assertEquals(1, activity.getWebViewContainer().getChildCount());
        assertSame(activity.getQuickTransView(), activity.getWebViewContainer().getChildAt(0));
    }

    @Test
    public void firstRunShowsWelcomePagesOnlyOnce() {
        startBrowser();
        // The first start hands off to the welcome screens as its next started activity.
        Intent welcome = shadowOf(activity).getNextStartedActivity();
        assertNotNull(welcome);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // Ending the first activity before starting again makes the second start behave as a later
        // run of the app.
        controller.pause().stop().destroy();

        startBrowser();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void viewIntentOpensItsUrlInTheBrowser() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page"));
        // setup runs the forwarder through its whole start, so it has already passed the intent on
        // when the check runs.
        IntentBrowsableActivity forwarder = Robolectric.buildActivity(IntentBrowsableActivity.class, view).setup().get();
        Intent forwarded = shadowOf(forwarder).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());

        // The forwarded intent carries the url, and the main screen opens it in the active tab.
        startBrowser(forwarded);
        assertEquals("https://example.com/page", LBBrowser.getInstance().getUrlOfActiveTab());
    }

    @Test
    public void openTabsOfTheLastRunComeBack() {
        startBrowser(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", "https://example.com/a"));
        LBBrowser.getInstance().openUrlInNewTab("https://example.com/b");
        // Destroying the activity stands for closing the browser, so the next start has to bring
        // both tabs back.
        controller.pause().stop().destroy();

        startBrowser();
        String[] urls = LBBrowser.getInstance().getUrlsOfTabs();
        // Sorted because the check is about which urls come back, not about their order.
        Arrays.sort(urls);
        assertArrayEquals(new String[]{"https://example.com/a", "https://example.com/b"}, urls);
        // The tab that was active stays active.
        assertEquals("https://example.com/b", LBBrowser.getInstance().getUrlOfActiveTab());
    }
}
