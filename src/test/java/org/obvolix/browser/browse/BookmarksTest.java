/*
 * Runs one bookmark through its whole life: the dialog's title while the list is empty, adding the
 * page typed into the url bar from the menu, the stored row with its address and image, the list
 * row that opens it, and its delete button. Both the dialog's views and the LBBookmarksManager
 * store are checked at each step.
 */
package org.obvolix.browser.browse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.obvolix.browser.R;
import org.obvolix.browser.bookmarks.LBBookmarkItemData;
import org.obvolix.browser.bookmarks.LBBookmarksManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class BookmarksTest extends BrowseTestBase {

    /** Opens the bookmarks dialog from the menu and lets the list load. */
    private ListView openBookmarks() throws InterruptedException {
        clickMenuItem(R.id.menu_main_bookmarks);
        // shownDialog is null when the menu item opened no dialog, and findViewById then fails
        // with a NullPointerException.
        return (ListView) shownDialog().findViewById(R.id.listBookmarks);
    }

    private static String dialogTitle() {
        return ((TextView) shownDialog().findViewById(R.id.bookmarks_dialog_title)).getText().toString();
    }

    @Test
    public void currentPageIsAddedListedOpenedAndDeleted() throws Exception {
        startBrowser();
        openBookmarks();
        assertEquals("No bookmarks yet", dialogTitle());
        click(shownDialog().findViewById(R.id.btnCloseBookmarksDialog));
        // The close button dismisses the dialog, so nothing is left on screen.
        assertNull(shownDialog());

        type("example.com");
        clickMenuItem(R.id.menu_main_add_bookmark);
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        List<LBBookmarkItemData> stored = LBBookmarksManager.getInstance().getItems();
        assertEquals(1, stored.size());
        assertEquals("http://example.com", stored.get(0).get_url());
        assertNotNull(stored.get(0).get_image());

        // A second page is opened first, so clicking the bookmark has to change the url bar.
        type("other.org");
        ListView list = openBookmarks();
        assertEquals("Bookmarks", dialogTitle());
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        // texts gives the row's texts in view order: the full url first, then the bare host.
        assertEquals(Arrays.asList("http://example.com", "example.com"), texts(row));
        click(row);
        assertNull(shownDialog());
        assertEquals("http://example.com", urlBar());

        list = openBookmarks();
        click(list.getChildAt(0).findViewById(R.id.btnDeleteBookmark));
        // Deleting empties both the adapter shown on screen and the stored list.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, LBBookmarksManager.getInstance().size());
    }
}
