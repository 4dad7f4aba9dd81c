/*
 * Shows the browsing history in a list that a search box filters and a popup menu can wipe, and
 * hands a chosen URL back to the starting activity as its result. Typed text is stored in
 * mQueryText and applied to the adapter by mQueryRunnable on mQueryHandler only once 300 ms pass
 * with no new input. The adapter is built only after the list container has been laid out, so
 * mAdapter stays null until then, and every use of it checks for null. openUrl and cancel set the
 * activity result and finish.
 */
package org.obvolix.browser.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.history.LBHistoryAdapter;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEvent;
import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.utils.DimUtil;
import org.obvolix.browser.utils.LBViewUtil;

public class HistoryActivity extends AppCompatActivity {
    /**
     * Extra key under which openUrl returns the chosen URL in the result intent.
     */
    public static final String URL_RESULT = "url";

    private LBHistoryAdapter mAdapter;
    private LinearLayout mHistListContainer;
    private ListView mListView;
    private SearchView mSearchView;
    /**
     * Latest search text, read by mQueryRunnable when it fires, so only the most recent text is
     * applied.
     */
    private String mQueryText;
    private Handler mQueryHandler;
    private Runnable mQueryRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        mQueryText = "";
        // Created in onCreate on the main thread, so the filter runnable posted to it also runs on
        // that thread.
        mQueryHandler = new Handler();
        mQueryRunnable = new Runnable() {
            @Override
            public void run() {
                // Guards the window before the list has been laid out, when no adapter exists yet.
                if (mAdapter != null) mAdapter.setFilter(mQueryText);
            }
        };

        initViews();
    }

    private void initViews() {
        final HistoryActivity activity = this;

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonCloseHistory);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LBViewUtil.hideSoftKeyboard(activity, true);
                finish();
            }
        });

        mSearchView = (SearchView)findViewById(R.id.searchTextFindHistory);

        mSearchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        runQuery(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        runQuery(newText);
                        return true;
                    }
                });

        final ImageView btn = (ImageView)findViewById(R.id.historySettingsButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, btn);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.history_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Only this item is handled; any other item falls through and is still
                            // reported as handled.
                            case R.id.menu_item_clear_history:
                                clearHistoryClick();
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });

        mListView = (ListView)findViewById(R.id.listViewHistory);

        mHistListContainer = (LinearLayout)findViewById(R.id.histListContainer);
        // Posting defers the sizing until after layout, when getHeight returns the container's
        // real height instead of 0.
        mHistListContainer.post(new Runnable() {
            @Override
            public void run() {
                // If the container is 640 px high and convertDpToPixel gives 80 for 40 and 120 for
                // 60, height is 560 and countHistItems is 560/120 truncated to 4, so the adapter
                // is built with 12; a container shorter than one item gives 0.
                int height = mHistListContainer.getHeight() - (int)DimUtil.convertDpToPixel(40, activity);
                int histItemHeight = 60;
                int countHistItems = (int)(height /
                        DimUtil.convertDpToPixel(histItemHeight, activity)
                );

                int screensPerPortion = 3;

                mAdapter = new LBHistoryAdapter(activity, countHistItems * screensPerPortion);
                mListView.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onBackPressed() {
        LBViewUtil.hideSoftKeyboard(this, true);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending filter run so it cannot reach the adapter after the activity is gone.
        mQueryHandler.removeCallbacksAndMessages(null);

        LBViewUtil.hideSoftKeyboard(this, false);

        if (mAdapter != null) mAdapter.clear();
        // Nulling here makes the filter runnable and the clear-history callback skip their work
        // after destroy.
        mAdapter = null;
        super.onDestroy();
    }

    private void clearHistoryClick() {
        LBBrowser lbBrowser = LBBrowser.getInstance();

        lbBrowser.clearHistory(new LBEListener(true, new LBEvent() {
            @Override
            public void onResult(LBNotification result) {
                // Runs only on success; mAdapter is null until the list has been laid out and
                // again after onDestroy, and then there is no list to reload.
                if (result != null && result.isSuccess() && mAdapter != null) {
                    mAdapter.initData(null, true);
                }
            }
        }));
    }

    private void runQuery(String text) {
        mQueryText = text;

        // Cancelling the pending run before reposting means typing "abc" quickly leads to one
        // setFilter("abc") instead of three.
        mQueryHandler.removeCallbacksAndMessages(null);
        mQueryHandler.postDelayed(mQueryRunnable, 300);
    }

    public void openUrl(String url) {
        Intent intent = new Intent();
        intent.putExtra(URL_RESULT, url);
        // The caller reads the URL from the result intent under URL_RESULT.
        setResult(RESULT_OK, intent);
        finish();
    }

    public void cancel() {
        // No data intent is set, so the caller receives no extras.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void scrollListViewToTop() {
        // Selects the first item after any header views, which scrolls the list back to the top.
        mListView.setSelectionAfterHeaderView();
    }
}
