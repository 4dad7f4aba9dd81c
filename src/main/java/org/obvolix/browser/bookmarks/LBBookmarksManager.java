/*
 * Singleton front for bookmark storage: each method fetches the shared database from LBDBManager
 * and runs one Cupboard operation on the bookmark table. Images are cropped to a square of at most
 * 300 pixels before they are encoded and stored.
 */
package org.obvolix.browser.bookmarks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

import org.obvolix.browser.db.LBDBManager;

public class LBBookmarksManager
{
    public static final int LAST_BM_POSITION = 0;

    private static LBBookmarksManager _instance;

    private LBBookmarksManager()
    {
    }

    public static LBBookmarksManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new LBBookmarksManager();
            init();
        }

        return _instance;
    }

    public void free()
    {
        // The next getInstance call creates a new instance.
        _instance = null;
    }

    private static void init()
    {
    }

    public void add(String url, String title, Bitmap image, boolean isAd, int position)
    {
        // The cropped bitmap is encoded to PNG bytes inside the constructor, before put and
        // recycle run.
        Bitmap smallBmp = getPreparedBitmap(image);
        LBBookmarkItemData newItem = new LBBookmarkItemData(url, title, smallBmp, isAd, position);
        SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
        CupboardFactory.cupboard().withDatabase(db).put(newItem);

        if (smallBmp != null)
        {
            smallBmp.recycle();
        }
    }

    public void update(LBBookmarkItemData item)
    {
        SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
        // put inserts when _id is null and otherwise writes the row with that id.
        CupboardFactory.cupboard().withDatabase(db).put(item);
    }

    public void delete(LBBookmarkItemData item)
    {
        SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
        CupboardFactory.cupboard().withDatabase(db).delete(item);
    }

    public List<LBBookmarkItemData> getItems()
    {
        SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
        // Uses the same pos ordering as the adapter, but rows with empty URLs are kept here.
        return CupboardFactory.cupboard().withDatabase(db).query(LBBookmarkItemData.class).orderBy("pos").list();
    }

    public int size()
    {
        int result = 0;

        SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
        // Counts every row, including rows with empty URLs that the adapter hides.
        final DatabaseCompartment.QueryBuilder<LBBookmarkItemData> qbuilder = CupboardFactory.cupboard().withDatabase(db).query(LBBookmarkItemData.class);
        final Cursor cur = qbuilder.getCursor();
        if (cur != null)
        {
            result = cur.getCount();
            cur.close();
        }
        return result;
    }

    public void clear()
    {
        SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
        // A null selection matches every row.
        CupboardFactory.cupboard().withDatabase(db).delete(LBBookmarkItemData.class, null);
    }

    public static Bitmap getPreparedBitmap(Bitmap bitmap)
    {
        Bitmap croppedImg = null;

        if (bitmap != null)
        {
            // Both branches crop from the top-left corner. Example: 800x600 gives the top-left
            // 300x300, and 200x500 gives 200x200; null input gives null.
            if ((bitmap.getHeight() >= 300) && (bitmap.getWidth() >= 300))
            {
                croppedImg = Bitmap.createBitmap(bitmap, 0, 0, 300, 300);
            }
            else
            {
                final int minDim = Math.min(bitmap.getWidth(), bitmap.getHeight());
                croppedImg = Bitmap.createBitmap(bitmap, 0, 0, minDim, minDim);
            }
        }

        return croppedImg;
    }
}
