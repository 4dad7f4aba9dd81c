/*
 * Keeps the list of saved pages in the app's SQLite database through Cupboard, and also owns the
 * local files those pages point to. One lazily created instance serves all callers until free
 * drops it, and the next getInstance then builds a new one. Every operation gets the database from
 * LBDBManager, then prints and swallows any exception and falls back to a neutral result: null
 * from add, an empty list from getItems and zero from size.
 */
package org.obvolix.browser.saved_pages;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import org.apache.commons.lang3.StringUtils;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.utils.FileUtil;

public class SavedPagesManager {

    private static SavedPagesManager _instance = null;


    public static SavedPagesManager getInstance() {
        if (_instance == null) {
            _instance = new SavedPagesManager();
            init();
        }
        return _instance;
    }

    private SavedPagesManager() {
    }

    public void free() {
        _instance = null;
    }

    private static void init() {
    }

    public SavedPage add(String url, String title, String filePath) {

        SavedPage newItem = new SavedPage();
        newItem.setTitle(title);
        newItem.setUrl(url);
        newItem.setFilePath(filePath);

        try {
            SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
            CupboardFactory.cupboard().withDatabase(db).put(newItem);
        } catch (Exception e) {
            e.printStackTrace();
            // A null return tells the caller the row was not stored.
            newItem = null;
        }

        return newItem;
    }

    public void delete(@NonNull SavedPage item) {
        try {
            // The page's file is removed before its row, and an empty path skips the file step.
            String filePath = item.getFilePath();
            if (StringUtils.isNotEmpty(filePath)) {
                FileUtil.deleteFile(filePath);
            }

            SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
            CupboardFactory.cupboard().withDatabase(db).delete(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public List<SavedPage> getItems() {
        List<SavedPage> results = new ArrayList<>();
        try {
            SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
            // Cupboard maps each row back into a SavedPage, so the list shows the database as it
            // is at the moment of the call.
            results = CupboardFactory.cupboard().withDatabase(db).query(SavedPage.class).list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    public int size() {

        int result = 0;
        try {
            SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
            Cursor cur = CupboardFactory.cupboard().withDatabase(db).query(SavedPage.class).getCursor();
            if (cur != null) {
                // Counting through a cursor avoids building every SavedPage, and the cursor is
                // closed once the count is read.
                result = cur.getCount();
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void clear()
    {
        try
        {
            // Paths are read from the current rows before the table is emptied, since after the
            // delete they could no longer be found.
            deleteFilesOfPages(getItems());

            SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
            // A null selection makes Cupboard delete every SavedPage row.
            CupboardFactory.cupboard().withDatabase(db).delete(SavedPage.class, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteFilesOfPages(List<SavedPage> savedPages)
    {
        for (SavedPage page : savedPages) {
            String filePath = page.getFilePath();
            if (FileUtil.fileExists(filePath)) {
                FileUtil.deleteFile(filePath);
            }
        }
    }

    @Nullable
    public String getBaseUrlByFilePath(String filePath) {
        if (filePath != null) {
            String result = null;
            List<SavedPage> items = getItems();
            for (SavedPage page : items) {
                String curFilePath = page.getFilePath();
                // Matching is by substring and the first hit wins. For example, a stored path
                // ending in pages/a.mht matches a query of a.mht, so that page's URL is returned.
                // No match returns null.
                if (curFilePath.contains(filePath)) {
                    result = page.getUrl();
                    break;
                }
            }

            return result;
        }

        return null;
    }
}
