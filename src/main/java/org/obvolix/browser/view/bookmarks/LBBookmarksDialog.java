/*
 * Shows the bookmark list in a dialog built from the bookmarks_dialog layout, with an
 * LBBookmarkAdapter over the calling activity feeding the list and a close button. showDialog must
 * run first, because it stores the activity and the shown dialog that close and refreshTitle use.
 * close clears both, so neither method may be called again until the next showDialog.
 */
package org.obvolix.browser.view.bookmarks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.obvolix.browser.R;
import org.obvolix.browser.bookmarks.LBBookmarkAdapter;
import org.obvolix.browser.view.MainActivity;

public class LBBookmarksDialog extends AlertDialog.Builder {
	private AlertDialog mDialog;
	private MainActivity mActivity;
	private ListView mListView;
	private TextView mTextViewTitle;

	public LBBookmarksDialog(Context context) {
		super(context);
	}

	public void showDialog(MainActivity activity) {
		mActivity = activity;

		LayoutInflater layoutInflater = mActivity.getLayoutInflater();
		@SuppressLint("InflateParams")
		View dialogLayout = layoutInflater.inflate(
			R.layout.bookmarks_dialog, null
		);

		mTextViewTitle = (TextView) dialogLayout.findViewById(
			R.id.bookmarks_dialog_title
		);

		Button btnClose = (Button) dialogLayout.findViewById(
			R.id.btnCloseBookmarksDialog
		);

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});

		mListView = (ListView) dialogLayout.findViewById(R.id.listBookmarks);

		LBBookmarkAdapter adapter = new LBBookmarkAdapter(mActivity);
		mListView.setAdapter(adapter);

		setView(dialogLayout);
		setCancelable(true);

		mDialog = show();

		// The title starts in its empty-list form whatever the adapter holds, and callers switch
		// it with refreshTitle(false).
		refreshTitle(true);
	}

	public AlertDialog getDialog() {
		return mDialog;
	}

	public void close() {
		mDialog.dismiss();
		mDialog = null;
		mActivity = null;
	}

	/**
	 * Picks the title string by the flag: true gives the empty-list title, false the normal one,
	 * and the activity resolves it to text.
	 */
	public void refreshTitle(boolean bookmarksIsEmpty) {
		int strResId = bookmarksIsEmpty ? R.string.title_bookmarks_empty
			: R.string.title_bookmarks;

		mTextViewTitle.setText(mActivity.getString(strResId));
	}
}
