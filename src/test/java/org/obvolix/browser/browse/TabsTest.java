/*
 * Robolectric tests of tab handling: the open-tabs dialog, whose cards run from least to most
 * recently used tab, and the ways tabs are opened, picked, closed and replaced. Tabs are created
 * by typing into the URL bar and choosing new tab from the main menu, so the last address opened
 * is the active tab. Translating a page opens a further tab tied to its source tab. At nine tabs,
 * opening another closes the least recently used one. Back closes a tab that has no page history
 * and finishes the activity on the last tab. Each test reads the outcome from the browser's list
 * of tab URLs, the tab counter on the tabs button, the URL bar and the view shown in the web view
 * container.
 */
package org.obvolix.browser.browse;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.tabs.LBTab;
import org.obvolix.browser.tabs.LBTabsManager;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TabsTest extends BrowseTestBase {

    /** Opens the open-tabs dialog from the tabs button; returns its cards, least recently used first. */
    private ViewGroup openTabsDialog() throws InterruptedException {
        click(activity.findViewById(R.id.tabsButton));
        // The cards are the children of the overview's first child, so getChildAt(0) is the least
        // recently used tab.
        return (ViewGroup) ((ViewGroup) shownDialog().findViewById(R.id.open_tabs_overview)).getChildAt(0);
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.title_open_tab_item)).getText().toString();
    }

    private String tabsButton() {
        return ((TextView) activity.findViewById(R.id.tabsButton)).getText().toString();
    }

    private static List<String> urls() {
        // Listed in the browser's own tab order; a blank tab shows as an empty string.
        return Arrays.asList(LBBrowser.getInstance().getUrlsOfTabs());
    }

    @Test
    public void openTabsDialogShowsCardsAndOpensClosesAndAddsTabs() throws Exception {
        startBrowser();
        type("a.com");
        clickMenuItem(R.id.menu_main_new_tab);
        // A blank tab shows the quick-translate panel in place of a page.
        assertSame(activity.getQuickTransView(), activity.getWebViewContainer().getChildAt(0));
        type("b.com");
        // The tabs button's label is the number of open tabs.
        assertEquals("2", tabsButton());

        ViewGroup cards = openTabsDialog();
        assertEquals(2, cards.getChildCount());
        View cardA = cards.getChildAt(0);
        assertEquals("http://a.com", title(cardA));
        // Tab a is the least recently used. Its card must show this very Bitmap object, not a
        // copy.
        Bitmap shot = LBTabsManager.getTabsSortedByTime().get(0).getScreenShot();
        assertNotNull(shot);
        assertSame(shot, ((BitmapDrawable) ((ImageView) cardA.findViewById(R.id.img_open_tab_item)).getDrawable()).getBitmap());
        // Picking a card closes the dialog, makes that tab active and puts its web view back into
        // the container.
        click(cardA);
        assertNull(shownDialog());
        assertEquals("http://a.com", urlBar());
        assertSame(page(), activity.getWebViewContainer().getChildAt(0));

        cards = openTabsDialog();
        // After a is used again, b becomes the least recently used and moves to the first card.
        assertEquals("http://b.com", title(cards.getChildAt(0)));
        click(cards.getChildAt(0).findViewById(R.id.closeTabImg));
        assertEquals(Arrays.asList("http://a.com"), urls());
        assertEquals("1", tabsButton());

        openTabsDialog();
        click(shownDialog().findViewById(R.id.addTabTextViewInDialog));
        assertEquals("2", tabsButton());
        // The dialog's add action opens a blank tab and makes it active.
        assertTrue(LBBrowser.getInstance().urlActiveTabIsEmpty());

        openTabsDialog();
        click(shownDialog().findViewById(R.id.closeAllTabsDialogTextView));
        // Closing all tabs still leaves one blank tab, so the count stays at 1.
        assertEquals(Arrays.asList(""), urls());
        assertEquals("1", tabsButton());
    }

    /** Opens each address in a tab of its own, from the menu's new tab and the URL bar. */
    private void openTabs(String... addresses) throws InterruptedException {
        // The first address loads in the tab that is already open; each later one gets a new tab,
        // so the last address ends up active.
        type(addresses[0]);
        for (int i = 1; i < addresses.length; i++) {
            clickMenuItem(R.id.menu_main_new_tab);
            type(addresses[i]);
        }
    }

    private void openNineTabs() throws InterruptedException {
        openTabs("t1.com", "t2.com", "t3.com", "t4.com", "t5.com", "t6.com", "t7.com", "t8.com", "t9.com");
        // Nine tabs is the most the browser keeps; the tests below start from this limit.
        assertEquals(9, LBBrowser.getInstance().getCountOfTabs());
    }

    @Test
    public void closingABackgroundCardKeepsTheActiveTab() throws Exception {
        startBrowser();
        openTabs("a.com", "b.com", "c.com");
        click(openTabsDialog().getChildAt(0));
        assertEquals("http://a.com", urlBar());
        // Least recently used first: b, c, a.
        click(openTabsDialog().getChildAt(0).findViewById(R.id.closeTabImg));
        // Only b is gone; the active tab a and its address in the URL bar are untouched.
        assertEquals(Arrays.asList("http://a.com", "http://c.com"), urls());
        assertEquals("http://a.com", LBBrowser.getInstance().getUrlOfActiveTab());
        assertEquals("http://a.com", urlBar());

        // The new blank tab is left in the background when card 1, tab a (order c, a, blank), is
        // picked, so the close call removes only that blank tab.
        clickMenuItem(R.id.menu_main_new_tab);
        click(openTabsDialog().getChildAt(1));
        LBBrowser.getInstance().closeAllNotActiveBlankTabs();
        assertEquals(Arrays.asList("http://a.com", "http://c.com"), urls());
        assertEquals("http://a.com", LBBrowser.getInstance().getUrlOfActiveTab());
    }

    @Test
    public void closingTheCardOfTheActiveTabsParentKeepsTheActiveTab() throws Exception {
        startBrowser();
        openTabs("a.com", "b.com");
        clickMenuItem(R.id.menu_main_translate_page);
        String translation = LBBrowser.getInstance().getUrlOfActiveTab();
        // Least recently used first: a, b (the translation's parent), the translation.
        click(openTabsDialog().getChildAt(1).findViewById(R.id.closeTabImg));
        // Closing the parent b drops only b; the translation stays active and its page stays on
        // screen.
        assertEquals(Arrays.asList("http://a.com", translation), urls());
        assertEquals(translation, LBBrowser.getInstance().getUrlOfActiveTab());
        assertSame(page(), activity.getWebViewContainer().getChildAt(0));
    }

    @Test
    public void closingAllTabsLeavesNoClosedTabActive() throws Exception {
        startBrowser();
        openTabs("a.com", "b.com");
        // Held past the close so the test can check that nothing screenshots this freed tab
        // afterwards.
        LBTab closed = LBBrowser.getInstance().getTabsManager().getActiveTab();
        openTabsDialog();
        click(shownDialog().findViewById(R.id.closeAllTabsDialogTextView));
        assertEquals(Arrays.asList(""), urls());
        // The new blank tab takes no screenshot of the freed tab.
        assertNull(closed.getScreenShot());
    }

    @Test
    public void openingAnAddressInABackgroundTabKeepsTheActivePageOnScreen() throws Exception {
        startBrowser();
        openTabs("a.com");
        // The blank tab is the most recent, so card 0 is a, which becomes active again while the
        // blank tab stays in the background.
        LBTab blank = LBBrowser.getInstance().addBlankTab();
        click(openTabsDialog().getChildAt(0));
        // Loads b.com into the background tab without switching to it.
        LBBrowser.getInstance().openUrlForTab("http://b.com", blank);
        assertEquals("http://a.com", LBBrowser.getInstance().getUrlOfActiveTab());
        assertSame(page(), activity.getWebViewContainer().getChildAt(0));
        assertEquals(Arrays.asList("http://a.com", "http://b.com"), urls());
    }

    @Test
    public void translatingAPageWithNineTabsOpenKeepsNine() throws Exception {
        startBrowser();
        openNineTabs();
        clickMenuItem(R.id.menu_main_translate_page);
        // With nine tabs already open, the translation tab takes the slot of t1, the least
        // recently used tab.
        assertTrue(LBBrowser.getInstance().getUrlOfActiveTab().startsWith("https://translate.google.com/"));
        assertEquals(9, LBBrowser.getInstance().getCountOfTabs());
        assertFalse(urls().contains("http://t1.com"));
    }

    @Test
    public void backOnATranslationsTabReturnsToItsSourceTab() throws Exception {
        startBrowser();
        openTabs("a.com", "b.com", "c.com");
        click(openTabsDialog().getChildAt(0));
        clickMenuItem(R.id.menu_main_translate_page);
        // Card 0 was tab a; translating it adds a fourth tab, and back on that tab closes it and
        // returns to a.
        assertEquals(4, LBBrowser.getInstance().getCountOfTabs());
        activity.onBackPressed();
        idle(100);
        assertEquals(Arrays.asList("http://a.com", "http://b.com", "http://c.com"), urls());
        assertEquals("http://a.com", LBBrowser.getInstance().getUrlOfActiveTab());
    }

    @Test
    public void tenthTabClosesTheLeastRecentlyUsed() throws Exception {
        startBrowser();
        openNineTabs();
        // The first tab is used again, so the second one is now the least recently used.
        click(openTabsDialog().getChildAt(0));
        assertEquals("http://t1.com", urlBar());
        // Opening this tenth tab closes t2 rather than t1.
        clickMenuItem(R.id.menu_main_new_tab);
        assertEquals(9, LBBrowser.getInstance().getCountOfTabs());
        assertTrue(urls().contains("http://t1.com"));
        assertFalse(urls().contains("http://t2.com"));
    }

    @Test
    public void backClosesATabWithoutHistoryAndFinishesOnTheLast() throws Exception {
        startBrowser();
        openTabs("a.com", "b.com");
        // Tab b has only one page in its history, so back closes the tab instead of navigating; on
        // the last tab, back finishes the activity.
        activity.onBackPressed();
        idle(100);
        assertEquals(Arrays.asList("http://a.com"), urls());
        assertEquals("http://a.com", urlBar());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
