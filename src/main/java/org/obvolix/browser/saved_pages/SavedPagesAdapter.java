/*
 * Feeds the saved-pages list screen. Rows come from a list fetched from SavedPagesManager, not
 * from the ArrayAdapter's own storage, so count and item lookups are overridden to read that list.
 * Each row view carries its SavedPage as a tag, and two shared click listeners read the tag back.
 * Tapping a row asks SavedPagesActivity to open the page's local file, and the delete button
 * removes the page through the manager and then reloads the list.
 */
package org.obvolix.browser.saved_pages;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import org.obvolix.browser.R;
import org.obvolix.browser.view.SavedPagesActivity;

public class SavedPagesAdapter extends ArrayAdapter
{
    private Activity mContext;

    private View.OnClickListener mOnItemClickListener;
    private View.OnClickListener mOnDeleteItemClickListener;

    private List<SavedPage> mListItems;

    /**
     * The context must be a SavedPagesActivity, because row clicks cast it to that type. The
     * listeners are built before the first data load.
     */
    public SavedPagesAdapter(Activity context) {
        super(context, R.layout.saved_pages_item_row);
        this.mContext = context;
        initViews();
        initData();
    }

    private void initViews() {

        mOnItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SavedPage curItem = (SavedPage) v.getTag();
                if (curItem != null) {
                    ((SavedPagesActivity) mContext).openUrl(curItem.getFilePath());
                }
            }
        };

        mOnDeleteItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SavedPage curItem = (SavedPage) v.getTag();
                if (curItem != null) {

                    SavedPagesManager.getInstance().delete(curItem);
                    // Reloading replaces the whole list from the database, so the deleted row
                    // disappears and positions stay in step with the stored pages.
                    initData();
                }
            }
        };
    }

    public void initData() {
        SavedPagesManager mngr = SavedPagesManager.getInstance();
        mListItems = mngr.getItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Returns the number of types of Views that will be created by this adapter.
     * This value must be greater than 0.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public SavedPage getItem(int position) {

        // A position at or past the end gives null instead of throwing, and getView then leaves
        // that row's text as it was.
        return (position < mListItems.size()) ? mListItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so a page's id changes when an earlier page is deleted.
        return position;
    }

    @Override
    public int getCount() {

        return mListItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.saved_pages_item_row, parent, false);
        }

        // The row listener is set on every call, but the row's tag is refreshed only when an item
        // exists at this position.
        convertView.setOnClickListener(mOnItemClickListener);

        SavedPage curItem = getItem(position);
        if (curItem != null) {

            convertView.setTag(curItem);

            TextView tv = (TextView)convertView.findViewById(R.id.titleSavedPage);
            tv.setText(curItem.getTitle());

            tv = (TextView)convertView.findViewById(R.id.urlSavedPage);
            tv.setText(curItem.getUrl());

            ImageButton btnDel = (ImageButton)convertView.findViewById(R.id.btnDeleteSavedPage);
            btnDel.setTag(curItem);
            btnDel.setOnClickListener(mOnDeleteItemClickListener);
        }

        return convertView;
    }
}
