/*
 * Robolectric tests of browsing history: which visits get stored, and how the History screen
 * groups entries under day headers, pages them with Next and Previous, filters them by a search
 * query, clears them and hands a picked address back to the browser. openHistory opens the screen
 * the way the system would, from the intent the main menu started, and keeps that intent so a
 * result can be routed back. rows materialises every adapter row, footer included. shown and sites
 * flatten those rows into the texts the assertions compare. storeSitesVisitedYesterday writes
 * entries straight into the database, so the save-history setting does not apply to them.
 */
package org.obvolix.browser.browse;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import org.junit.Test;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.history.LBHistoryDBItem;
import org.obvolix.browser.utils.TimeUtil;
import org.obvolix.browser.view.HistoryActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends BrowseTestBase {

    /**
     * Set by openHistory; receiveResult needs this same intent to match the History screen's
     * result to the main activity's request.
     */
    private ShadowActivity.IntentForResult mHistoryIntent;

    /** Opens the History screen from the main menu, as the system starts it, and lets it load. */
    private HistoryActivity openHistory() throws InterruptedException {
        clickMenuItem(R.id.menu_main_history);
        mHistoryIntent = shadowOf(activity).getNextStartedActivityForResult();
        // setup() runs the whole start-up sequence, and the idle afterwards gives the list time to
        // load before any rows are read.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, mHistoryIntent.intent).setup().get();
        idle(300);
        return history;
    }

    /** The rows of the history list, as the screen shows them when scrolled through. */
    private static List<View> rows(HistoryActivity history) {
        ListView list = (ListView) history.findViewById(R.id.listViewHistory);
        Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // Passing null as the recycled view builds a fresh row for every position, so rows that
        // would be off screen are included too, down to the footer with the paging buttons.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static List<String> shown(HistoryActivity history) {
        List<String> result = new ArrayList<>();
        for (View row : rows(history)) {
            result.addAll(texts(row));
        }
        return result;
    }

    @Test
    public void titledPagesAreRecordedWhileSaveHistoryIsOnAndPickedEntriesOpen() throws Exception {
        startBrowser();
        // Under the host a page reports its address as its title.
        type("example.com");
        // Turned off only after the first load, so other.org must not be stored and the table
        // keeps the single example.com row.
        LBBrowser.setSaveHistory(false);
        type("other.org");
        assertEquals(1, storedRows(LBHistoryDBItem.class).size());
        assertEquals("http://example.com", storedRows(LBHistoryDBItem.class).get(0).getUrl());

        HistoryActivity history = openHistory();
        List<View> rows = rows(history);
        // Row 0 is the day header; row 1 is the entry, whose second text is its address.
        assertEquals(Arrays.asList("Today"), texts(rows.get(0)));
        assertEquals("http://example.com", texts(rows.get(1)).get(1));
        click(rows.get(1));
        // Picking an entry finishes the screen with the address as its result; receiveResult
        // passes that back, and the main activity loads it into the active tab.
        assertTrue(history.isFinishing());
        Intent result = shadowOf(history).getResultIntent();
        assertEquals("http://example.com", result.getStringExtra(HistoryActivity.URL_RESULT));
        shadowOf(activity).receiveResult(mHistoryIntent.intent, Activity.RESULT_OK, result);
        assertEquals("http://example.com", shadowPage().getLastLoadedUrl());
    }

    @Test
    public void historyClearedBeforeTheListIsLaidOut() throws Exception {
        startBrowser();
        LBBrowser.getInstance().addNewHistoryItem("http://news.org", "News", null);
        clickMenuItem(R.id.menu_main_history);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Stops at resume, skipping setup's visible step, and never idles, so the clear below runs
        // before the list has been laid out.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).create().start().resume().get();
        click(history.findViewById(R.id.historySettingsButton));
        // The first item of the settings popup clears the history.
        clickPopupMenuItem(0);
        assertEquals(0, storedRows(LBHistoryDBItem.class).size());
    }

    /** Stores pages "Site 0" to "Site count-1" as visited yesterday, a minute apart, in that order. */
    private static void storeSitesVisitedYesterday(int count) {
        // One hour (3600000 ms) after yesterday's start; site i is i minutes (60000 ms) later, so
        // Site 29 is the newest and all thirty fall within yesterday.
        long yesterday = TimeUtil.getStartOfYesterday() + 3600000;
        for (int i = 0; i < count; i++) {
            cupboard().withDatabase(LBDBManager.getInstance(null).getDB()).put(
                    new LBHistoryDBItem("http://site" + i + ".com", "Site " + i, yesterday + i * 60000, null));
        }
    }

    /** Shows the next page of the list, with the button at its foot. */
    private static void clickNext(HistoryActivity history) throws InterruptedException {
        List<View> rows = rows(history);
        // The Next and Previous buttons live in the last adapter row.
        click(rows.get(rows.size() - 1).findViewById(R.id.btnNextHistoryItems));
    }

    @Test
    public void historyScreenGroupsByDayPagesFiltersAndClears() throws Exception {
        startBrowser();
        storeSitesVisitedYesterday(30);
        LBBrowser.getInstance().addNewHistoryItem("http://news.org", "News", null);

        HistoryActivity history = openHistory();
        List<String> page = shown(history);
        // Newest first: today's single entry, then the Yesterday header and Site 29.
        assertEquals(Arrays.asList("Today", "News", "http://news.org", "Yesterday", "Site 29"), page.subList(0, 5));
        assertTrue(page.contains("Next"));
        assertFalse(page.contains("Previous"));
        // The texts end with the last entry's title and address and then the footer's "Next", so
        // this picks the oldest title shown, e.g. "Site 12".
        String lastOfFirstPage = page.get(page.size() - 3);

        clickNext(history);
        page = shown(history);
        assertEquals("Yesterday", page.get(0));
        // substring(5) drops the "Site " prefix; the next page repeats the Yesterday header and
        // starts one number lower, e.g. Site 11 after Site 12.
        assertEquals("Site " + (Integer.parseInt(lastOfFirstPage.substring(5)) - 1), page.get(1));
        assertTrue(page.contains("Previous"));
        List<View> rows = rows(history);
        click(rows.get(rows.size() - 1).findViewById(R.id.btnPrevHistoryItems));
        assertEquals("Today", shown(history).get(0));

        ((SearchView) history.findViewById(R.id.searchTextFindHistory)).setQuery("site2", false);
        idle(600);
        page = shown(history);
        assertTrue(page.contains("Site 2"));
        assertTrue(page.contains("Site 29"));
        assertFalse(page.contains("Site 3"));
        assertFalse(page.contains("News"));

        click(history.findViewById(R.id.historySettingsButton));
        clickPopupMenuItem(0);
        assertEquals(0, storedRows(LBHistoryDBItem.class).size());
        // Clearing also empties the open list, not only the table.
        assertEquals(0, rows(history).size());
    }

    @Test
    public void nextTappedTwiceQuicklyLoadsOnePageAndPreviousGoesBack() throws Exception {
        startBrowser();
        storeSitesVisitedYesterday(30);
        HistoryActivity history = openHistory();
        List<String> first = sites(history);
        List<View> rows = rows(history);
        View next = rows.get(rows.size() - 1).findViewById(R.id.btnNextHistoryItems);
        // performClick calls the listener without idling, so the click that follows lands before
        // the first page change has settled; only one page may be skipped.
        next.performClick();
        click(next);
        // With, say, 20 sites on the first page (Site 29 to Site 10), the next page must start at
        // 30 - 20 - 1 = Site 9.
        assertEquals("Site " + (30 - first.size() - 1), sites(history).get(0));
        rows = rows(history);
        click(rows.get(rows.size() - 1).findViewById(R.id.btnPrevHistoryItems));
        assertEquals(first, sites(history));
    }

    /** The "Site n" entries of the shown page, in order. */
    private static List<String> sites(HistoryActivity history) {
        List<String> sites = new ArrayList<>();
        for (String text : shown(history)) {
            if (text.startsWith("Site ")) sites.add(text);
        }
        return sites;
    }

    @Test
    public void filterMatchingMoreThanOnePageShowsNextAndTheRest() throws Exception {
        startBrowser();
        storeSitesVisitedYesterday(30);
        LBBrowser.getInstance().addNewHistoryItem("http://news.org", "News", null);
        HistoryActivity history = openHistory();
        // Unfiltered, News takes one slot on the first page, so a full page holds one more entry
        // than the sites shown.
        int pageSize = sites(history).size() + 1;
        ((SearchView) history.findViewById(R.id.searchTextFindHistory)).setQuery("site", false);
        idle(600);
        assertEquals("Site 29", sites(history).get(0));
        assertEquals(pageSize, sites(history).size());
        assertTrue(shown(history).contains("Next"));

        clickNext(history);
        assertTrue(shown(history).contains("Previous"));
        List<String> rest = new ArrayList<>();
        // The second filtered page runs from just below the first page down to the start of the
        // third, or to Site 0: with pageSize 20, Site 9 down to Site 0.
        for (int i = 29 - pageSize; i >= Math.max(0, 30 - 2 * pageSize); i--) {
            rest.add("Site " + i);
        }
        assertEquals(rest, sites(history));
    }
}
