/*
 * Writes, searches and deletes browsing history in the shared database. addItem inserts a row
 * stamped with the current time unless its url and title both match, ignoring case, the last ones
 * this instance added. findHistoryItems returns up to eight rows, one per distinct url, ordered
 * newest first, whose title or url contains the text. clear deletes every history row. All three
 * get the database from LBDBManager with a null activity, so it must already be open.
 */
package org.obvolix.browser.history;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.utils.TimeUtil;

public class LBHistoryManager{

	private static LBHistoryManager _instance;

	private String mPrevTitle;
	private String mPrevUrl;

	private LBHistoryManager(){}

	public static LBHistoryManager getInstance(){
		if(_instance == null) {
			_instance = new LBHistoryManager();
			init();
		}

		return _instance;
	}

	public void free(){
		// The next getInstance starts with no remembered previous page, so its first addItem
		// always inserts.
		_instance = null;
	}

	private static void init(){

	}

	public void addItem(String url, String title, Bitmap icon){

		// A null url or title adds nothing.
		if(url != null && title != null) {

			boolean needAdd = false;

			if (mPrevTitle != null && mPrevUrl != null) {
				// Reloading the same url with the same title is skipped, while the same url with a
				// new title is stored again.
				needAdd = !(url.equalsIgnoreCase(mPrevUrl) && title.equalsIgnoreCase(mPrevTitle));
			} else{
				needAdd = true;
			}

			if (needAdd) {
				mPrevTitle = title;
				mPrevUrl = url;

				LBHistoryDBItem newItem = new LBHistoryDBItem(url, title, TimeUtil.getCurrentTime(), icon);

				final SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
				CupboardFactory.cupboard().withDatabase(db).put(newItem);
			}
		}
	}

	public List<LBHistoryDBItem> findHistoryItems(final String text){

		final SQLiteDatabase db = LBDBManager.getInstance(null).getDB();

		String likeText = "%" + text + "%";

		String textWhere = "(title LIKE ? COLLATE NOCASE OR url LIKE ? COLLATE NOCASE)"
				+ "AND trim(ifnull(title, '')) <> ''";

		// Grouping by url keeps repeated visits to one address down to a single suggestion, and
		// the results stop at eight.
		return CupboardFactory.cupboard().withDatabase(db).query(LBHistoryDBItem.class)
				.withSelection(textWhere, likeText, likeText)
				.groupBy("url")
				.orderBy("date DESC")
				.limit(8)
				.list();
	}

	public void clear(){

		SQLiteDatabase db = LBDBManager.getInstance(null).getDB();

		// A null selection deletes all history rows.
		CupboardFactory.cupboard().withDatabase(db).delete(LBHistoryDBItem.class, null, new String[0]);
	}
}
