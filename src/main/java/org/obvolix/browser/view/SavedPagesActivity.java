/*
 * Lists saved pages and returns the one picked to the starting activity as a file URL in the
 * activity result. The adapter is created directly in initViews, so it exists before the settings
 * menu can be opened. The menu's one handled item clears every page through SavedPagesManager and
 * then calls initData on the adapter. onDestroy clears and drops the adapter, and cancel finishes
 * with RESULT_CANCELED.
 */
package org.obvolix.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.obvolix.browser.R;
import org.obvolix.browser.saved_pages.SavedPagesAdapter;
import org.obvolix.browser.saved_pages.SavedPagesManager;

public class SavedPagesActivity extends AppCompatActivity {
    public static final String URL_RESULT = "url";
    /**
     * Extra key carrying the file URL built by openUrl.
     */
    public static final String LOCAL_PAGE_RESULT = "path_local_page";

    private SavedPagesAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_pages);

        initViews();
    }

    private void initViews() {
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonCloseSavedPages);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ImageView btn = (ImageView)findViewById(R.id.savedPagesSettingsButton);
        final Activity activity = this;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, btn);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.saved_pages_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Only this item is handled; any other item falls through and is still
                            // reported as handled.
                            case R.id.menu_item_clear_saved_pages:
                                clearSavedPagesClick();
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });

        mListView = (ListView)findViewById(R.id.listViewSavedPages);

        // Built here rather than after layout, so mAdapter is non-null whenever the clear menu
        // item can be clicked.
        mAdapter = new SavedPagesAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) mAdapter.clear();
        mAdapter = null;
        super.onDestroy();
    }

    private void clearSavedPagesClick() {
        SavedPagesManager mngr = SavedPagesManager.getInstance();
        // The store is cleared before initData is called, so anything the adapter reloads sees the
        // emptied store.
        mngr.clear();

        mAdapter.initData();
    }

    public void openUrl(String path) {
        Intent intent = new Intent();
        // The path gets a "file://" prefix so a path starting with "/" becomes a file: URL with an
        // empty host; the result goes under LOCAL_PAGE_RESULT, not URL_RESULT.
        intent.putExtra(LOCAL_PAGE_RESULT, "file://" + path);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void cancel() {
        // No data intent is set, so the caller receives no extras.
        setResult(RESULT_CANCELED);
        finish();
    }
}
