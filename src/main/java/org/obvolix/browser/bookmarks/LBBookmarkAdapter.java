/*
 * Backs a bookmark list: rows are read from the database on a background thread, converted to view
 * records, and swapped into the adapter's own list on the UI thread. Tapping a row opens its URL
 * through the activity, closes the bookmarks drawer, then releases the adapter. The delete button
 * removes the row from the database and reloads. getItem, getCount and getView read mListItems
 * rather than the list held by ArrayAdapter. clear() drops the activity and database references,
 * after which loads return early and results are not delivered.
 */
package org.obvolix.browser.bookmarks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

import org.obvolix.browser.R;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.utils.WebUtils;
import org.obvolix.browser.view.MainActivity;

public class LBBookmarkAdapter extends ArrayAdapter
{
    /**
     * The list the row methods read; the UI-thread runnable in notifyDataChangedFromUI refills it,
     * and clear() and initData empty it.
     */
    private ArrayList<LBBookmarkItemViewData>   mListItems;
    private MainActivity                        mActivity;
    private SQLiteDatabase mDB;
    private final Bitmap                        mDefaultImg;
    private View.OnClickListener                mOnItemClickListener;
    private View.OnClickListener                mOnDelItemClickListener;
    
    public LBBookmarkAdapter(MainActivity context)
    {
        super(context, R.layout.hisory_item_row);

        mActivity = context;
        // Shown for bookmarks stored without an image.
        mDefaultImg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.blank_img_history_item, null);

        initViews();
        initData();
    }

    private void initViews()
    {
        // Both listeners are created once and shared by all rows; each reads its item from the
        // clicked view's tag, which getView resets on every bind.
        mOnItemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LBBookmarkItemViewData item = (LBBookmarkItemViewData)v.getTag();
                if (item != null)
                {
                    mActivity.openUrl(item.url, false);
                    mActivity.closeBookmarksDrawer();
                    // Releases the adapter after navigation, so later loads and UI updates find a
                    // null activity and database and do nothing.
                    clear();
                }
            }
        };

        mOnDelItemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LBBookmarkItemViewData item = (LBBookmarkItemViewData)v.getTag();
                if (item != null)
                {
                    // The delete runs synchronously on the calling thread, then the whole list is
                    // reloaded in the background.
                    deleteBookmark(item);
                    loadData();
                }
            }
        };
    }

    public void initData()
    {
        // Fetches the database handle on each call, because clear() nulls it.
        mDB = LBDBManager.getInstance(null).getDB();
        
        // Reuses the existing list object, so the adapter keeps the same reference.
        if (mListItems != null)
        {
            mListItems.clear();
        }
        else
        {
            mListItems = new ArrayList<>();
        }

        loadData();
    }

    @Override
    public void clear()
    {
        mListItems.clear();
        notifyDataSetChanged();
        mActivity = null;

        if (mDB != null)
        {
            mDB = null;
        }
    }

    private void deleteBookmark(LBBookmarkItemViewData item)
    {
        LBBookmarkItemData bookmarkData = new LBBookmarkItemData();
        bookmarkData.set_id(item.id);
        // Only the _id is set, and Cupboard deletes the row with that id.
        CupboardFactory.cupboard().withDatabase(mDB).delete(bookmarkData);
    }

    private void loadData()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // clear() may have released the database before this load starts.
                if (mDB == null)
                {
                    return;
                }
                
                // Rows are sorted by the pos column, and rows with a null or empty URL are
                // dropped. Example: rows with pos 2, 0 and 1, where the pos-1 row has an empty
                // URL, give two items, pos 0 then pos 2.
                final DatabaseCompartment.QueryBuilder<LBBookmarkItemData> qbuilder = CupboardFactory.cupboard().withDatabase(mDB).query(LBBookmarkItemData.class).orderBy("pos");
                final Cursor cur = qbuilder.getCursor();
                if (cur != null)
                {
                    ArrayList<LBBookmarkItemData> newDataItems = new ArrayList<>();
                    
                    QueryResultIterable<LBBookmarkItemData> itr = CupboardFactory.cupboard().withCursor(cur).iterate(LBBookmarkItemData.class);
                    if (itr != null)
                    {
                        for (LBBookmarkItemData bookmarkItem : itr)
                        {
                            String url = bookmarkItem.get_url();
                            if ((url != null) && (!url.equalsIgnoreCase("")))
                            {
                                newDataItems.add(bookmarkItem);
                            }
                        }
                        loadDataToListViewItems(newDataItems);
                    }

                    // Closed only after iteration finishes, since the iterable reads from this
                    // cursor.
                    cur.close();
                }
            }
        }).start();
    }

    private void loadDataToListViewItems(List<LBBookmarkItemData> dataItems)
    {
        ArrayList<LBBookmarkItemViewData> tempItems = new ArrayList<>();
        for (LBBookmarkItemData dataItem : dataItems)
        {
            LBBookmarkItemViewData viewData = new LBBookmarkItemViewData();
            convertItemDataToViewData(dataItem, viewData);
            tempItems.add(viewData);
        }

        // The list is swapped in on the UI thread together with the notify, so the list view
        // never sees it change between two notifications.
        notifyDataChangedFromUI(tempItems);
    }

    private void notifyDataChangedFromUI(final List<LBBookmarkItemViewData> items)
    {
        // When the activity has been dropped, the adapter is released and the new data is not
        // swapped in.
        if (mActivity != null)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mListItems.clear();
                    mListItems.addAll(items);
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void convertItemDataToViewData(LBBookmarkItemData dataItem, LBBookmarkItemViewData viewData)
    {
        // Nulls become 0, empty strings and the default image, so getView can bind the texts
        // without null checks.
        viewData.id = dataItem.get_id() == null ? 0 : dataItem.get_id();
        viewData.url = dataItem.get_url() == null ? "" : dataItem.get_url();
        viewData.title = dataItem.get_title() == null ? "" : dataItem.get_title();
        Bitmap icon = dataItem.get_image();
        if (icon != null)
        {
            viewData.image = icon;
        }
        else
        {
            viewData.image = mDefaultImg;
        }
    }

    @Override
    public LBBookmarkItemViewData getItem(int position)
    {
        // An out-of-range position gives null instead of throwing; getView then tags the row with
        // null and leaves its texts untouched.
        return (position < mListItems.size()) ? mListItems.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids do not follow an item across reloads.
        return position;
    }

    @Override
    public int getCount()
    {
        return mListItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final LBBookmarkItemViewData curItem = this.getItem(position);

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.bookmarks_row, parent, false);
            // The row click listener is set only when a row is first inflated; reused rows keep
            // it.
            convertView.setOnClickListener(mOnItemClickListener);
        }
        
        convertView.setTag(curItem);
        
        ImageButton btnDelItem = (ImageButton)convertView.findViewById(R.id.btnDeleteBookmark);
        // The delete button is rebound and retagged on every call, because a reused row may now
        // show a different item.
        btnDelItem.setOnClickListener(mOnDelItemClickListener);
        btnDelItem.setTag(curItem);
        
        if (curItem != null && position < getCount())
        {
            TextView tv = (TextView)convertView.findViewById(R.id.titleBookmarkItem);
            tv.setText(curItem.title);

            tv = (TextView)convertView.findViewById(R.id.urlBookmarkItem);
            tv.setText(WebUtils.getUrlWithoutPrefix(curItem.url));

            if (curItem.image != null)
            {
                ImageView img = (ImageView)convertView.findViewById(R.id.imageBookmark);

                img.setImageBitmap(curItem.image);
            }
        }
        
        return convertView;
    }
}
