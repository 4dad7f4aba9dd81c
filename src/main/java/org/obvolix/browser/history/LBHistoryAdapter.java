/*
 * Shows browsing history one page at a time in a list that mixes day headings, history rows and a
 * closing row of next/previous buttons. initData resets the paging state and starts loadNextData,
 * which queries one page, newest first, on a background thread and drops rows without a url. It
 * then groups the rows by day in loadDataToListViewItems and swaps the finished list in on the UI
 * thread. When a filter is set, only rows whose title or url contains it are shown, and rows with
 * blank titles are dropped.
 */
package org.obvolix.browser.history;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

import org.obvolix.browser.R;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.utils.LBViewUtil;
import org.obvolix.browser.utils.TimeUtil;
import org.obvolix.browser.view.HistoryActivity;

public class LBHistoryAdapter extends ArrayAdapter {

	/**
	 * Row type codes double as Android view types, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int TYPE_DATA_ITEM = 0;
	private static final int TYPE_TIME_ITEM = 1;
	private static final int TYPE_BTNS_NEXTPREV_ITEM = 2;
	private ArrayList<HistoryListItem> mListItems;
	private Activity mContext;
	private View.OnClickListener mOnItemClickListener;
	private View.OnClickListener mOnNextClickListener;
	private View.OnClickListener mOnPrevClickListener;
	private int mDataPortion = LBConst.History.PORTION_HISTORY_VIEWS;
	private SQLiteDatabase mDB;
	/**
	 * Number of pages already loaded: after the first page it is 1, and the next query skips
	 * pointer * portion rows.
	 */
	private int mDataPagePointer;
	/**
	 * Written on the loader thread and read by click handlers on the UI thread, hence volatile.
	 */
	private volatile boolean mLoading;
	private String mFilter;
	private int mCountOfAllHistoryItems;
	private final Bitmap mDefaultFavicon;

	public LBHistoryAdapter(HistoryActivity context, int dataPortion) {
		super(context, R.layout.hisory_item_row);
		// Zero or negative page sizes fall back to the default portion.
		mDataPortion = (dataPortion <= 0) ? LBConst.History.PORTION_HISTORY_VIEWS : dataPortion;
		mContext = context;

		mDefaultFavicon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.blank_img_history_item, null);

		initViews();
		initData("", false);
	}

	private void initViews(){

		mOnNextClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap while a page is still loading is ignored, so two loads never share the
				// page pointer.
				if (!mLoading) loadNextData();
			}
		};

		mOnPrevClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!mLoading) loadPrevData();
			}
		};

		mOnItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LBHistoryItemViewData data = (LBHistoryItemViewData) view.getTag();
				if(data != null){
					((HistoryActivity)mContext).openUrl(data.url);
				}
			}
		};
	}

	public void initData(String filter, boolean loadNextDataGroupAfterInit){

		if(filter == null){
			filter = "";
		}

		// Passing null works only because the database manager was already created with an
		// activity.
		mDB = LBDBManager.getInstance(null).getDB();
		mDataPagePointer = 0;
		mFilter = filter;

		if(mListItems != null) {
			mListItems.clear();
		} else{
			mListItems = new ArrayList<>();
		}

		mCountOfAllHistoryItems = getCountOfAllDataItems();

		// The load runs asynchronously, so the notify below only shows the emptied list; the new
		// page arrives later through notifyDataChangedFromUI.
		loadNextData();

		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		// A load still running afterwards finds mContext null and drops its result, and with mDB
		// null any later load returns without querying.
		mDataPagePointer = 0;
		mCountOfAllHistoryItems = 0;
		mListItems.clear();
		mContext = null;
		if(mDB != null){
			mDB = null;
		}
	}

	/**
	 * With a filter this counts the rows that loadNextData pages through.
	 */
	private int getCountOfAllDataItems(){

		// Stays 0 when there is no database handle or no cursor.
		int result = 0;

		if(mDB != null) {
			Cursor cur = queryHistory().getCursor();
			if (cur != null) {
				result = cur.getCount();
				cur.close();
			}
		}

		return result;
	}

	private DatabaseCompartment.QueryBuilder<LBHistoryDBItem> queryHistory(){
		DatabaseCompartment.QueryBuilder<LBHistoryDBItem> qbuilder = CupboardFactory.cupboard().withDatabase(mDB).query(LBHistoryDBItem.class);
		if(filterAdded()){
			String likeText = "%" + mFilter + "%";
			// The % on both sides lets the text match anywhere, and % or _ typed by the user also
			// act as LIKE wildcards; the trim test removes rows whose title is empty or only
			// spaces.
			String textWhere = "(title LIKE ? COLLATE NOCASE OR url LIKE ? COLLATE NOCASE)"
					+ "AND trim(ifnull(title, '')) <> ''";
			qbuilder = qbuilder.withSelection(textWhere,
					new String[]{likeText, likeText});
		}
		return qbuilder;
	}

	private boolean hasNextData(){
		// Compares the loaded page count with the total page count, for example 45 rows at 20 per
		// page gives ceil(2.25) = 3, so next shows while the pointer is 1 or 2; with no rows both
		// values are 0 and next is hidden.
		return mDataPagePointer != Math.ceil((float)mCountOfAllHistoryItems / mDataPortion);
	}

	private boolean hasPrevData(){
		// A pointer of 1 means the first page is on screen, so previous needs at least 2.
		return mDataPagePointer > 1;
	}

	private void loadNextData(){

		// Set before the thread starts, so a second tap that comes before the thread runs is still
		// ignored.
		mLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mDB != null) {

					// Recounted on every load so the page total follows rows added since initData.
					mCountOfAllHistoryItems = getCountOfAllDataItems();

					DatabaseCompartment.QueryBuilder<LBHistoryDBItem> qbuilder = queryHistory()
							.limit(mDataPortion)
							.orderBy("date desc");

					// A pointer of 0 reads from the first row; otherwise whole pages already shown
					// are skipped.
					if (mDataPagePointer != 0)
						qbuilder = qbuilder.offset(mDataPagePointer * mDataPortion);

					Cursor cur = qbuilder.getCursor();

					if (cur != null) {
						ArrayList<LBHistoryDBItem> newDataItems = new ArrayList<>();
						QueryResultIterable<LBHistoryDBItem> itr = CupboardFactory.cupboard().withCursor(cur).iterate(LBHistoryDBItem.class);
						if (itr != null) {
							for (LBHistoryDBItem hItem : itr) {

								String url = hItem.getUrl();
								// Rows with a null or empty url are skipped, so a page can hold
								// fewer than mDataPortion items.
								if (url != null && !url.equalsIgnoreCase(""))
									newDataItems.add(hItem);
							}

							// An empty page leaves both the pointer and the shown list unchanged.
							if (newDataItems.size() != 0) {
								mDataPagePointer++;
								loadDataToListViewItems(newDataItems);
							}
						}
						cur.close();
					}

				}
				// Cleared on every path, including a missing database or an empty result.
				mLoading = false;
			}
		}).start();
	}

	private void loadDataToListViewItems(List<LBHistoryDBItem> dataItems){

		// Reset per page build; each heading and button row created below increments it.
		HistoryListItem.countAccessoryItems = 0;

		// The 0..0 bounds make the first item open a heading unless its date is 0.
		long startDayCurGroup = 0;
		long endDayCurGroup = 0;
		ArrayList<HistoryListItem> tempItems = new ArrayList<>();
		for(final LBHistoryDBItem dataItem : dataItems){
			long curDate = dataItem.getDate();
			// Rows arrive newest first, so a heading is added whenever a row falls outside the
			// current day; for rows from today 10:00, today 09:00 and yesterday, headings go
			// before the first and third rows.
			if(!(curDate >= startDayCurGroup && curDate <= endDayCurGroup)){
				String sTime = TimeUtil.getTimeHistoryString(curDate, mContext);
				tempItems.add(new HistoryListItem(TYPE_TIME_ITEM, sTime));

				startDayCurGroup = TimeUtil.getStartOfDay(curDate);
				endDayCurGroup = TimeUtil.getEndOfDay(curDate);
			}

			final LBHistoryItemViewData viewData = new LBHistoryItemViewData();
			convertItemDataToViewData(dataItem, viewData);
			tempItems.add(new HistoryListItem(TYPE_DATA_ITEM, viewData));
		}

		// Every page ends with one button row, even when neither button will be visible.
		tempItems.add(new HistoryListItem(TYPE_BTNS_NEXTPREV_ITEM, null));

		// Called from the loader thread, so the list is swapped in on the UI thread together
		// with notifyDataSetChanged.
		notifyDataChangedFromUI(tempItems);
	}

	private void notifyDataChangedFromUI(final List<HistoryListItem> items){
		final Activity context = mContext;
		if(context != null) {
			// Adapter changes must run on the UI thread; when the context has been cleared,
			// the refresh is skipped.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Swapping the contents only here keeps mListItems from changing while the
					// list view reads it.
					mListItems.clear();
					mListItems.addAll(items);
					LBHistoryAdapter.this.notifyDataSetChanged();
					((HistoryActivity)context).scrollListViewToTop();
				}
			});
		}
	}

	private void loadPrevData(){

		// The pointer is one past the page on screen, so stepping back two and loading forward
		// shows the previous page; on page 3 at 20 per page, the pointer becomes 1, the query
		// skips 20 rows and the pointer ends at 2.
		mDataPagePointer -= 2;

		// Clamping keeps a step back from the second page at 0, so the first page loads from the
		// start.
		if(mDataPagePointer < 0) {
			mDataPagePointer = 0;
		}

		loadNextData();
	}


	public boolean filterAdded(){
		return !mFilter.equalsIgnoreCase("");
	}

	public void setFilter(String text){
		// The comparison ignores case, so changing only letter case does not reload; a null text
		// differs from any filter, and initData turns it into an empty filter.
		if(!mFilter.equalsIgnoreCase(text)){
			initData(text, false);
		}
	}

	private void convertItemDataToViewData(LBHistoryDBItem dataItem, LBHistoryItemViewData viewData){

		// Null ids, urls and titles become 0 or an empty string, so rows never display null.
		viewData.id = (dataItem.getId() == null ? 0 : dataItem.getId());
		viewData.url = (dataItem.getUrl() == null ? "" : dataItem.getUrl());
		viewData.title = (dataItem.getTitle() == null ? "" : dataItem.getTitle());
		viewData.date = TimeUtil.getDateFromTimestamp(dataItem.getDate());

		Bitmap icon = dataItem.getBitmapIcon();
		if(icon != null){
			viewData.img = icon;

		} else{
			// Rows without icon bytes, or whose bytes fail to decode, share the bitmap decoded
			// once in the constructor.
			viewData.img = mDefaultFavicon;
		}
	}

	@Override
	public int getItemViewType(int position) {

		// Positions past the end of the list report the button row type.
		int result = TYPE_BTNS_NEXTPREV_ITEM;

		if(mListItems.size() > position)
			result = mListItems.get(position).type;

		return result;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public HistoryListItem getItem(int position) {
		return (position < mListItems.size()) ? mListItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int rowType = getItemViewType(position);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (rowType){

			case TYPE_DATA_ITEM:

				// A new row is inflated on every call and convertView is never reused, so a
				// recycled view of another type cannot appear here.
				convertView = inflater.inflate(R.layout.hisory_item_row, parent, false);

				convertView.setOnClickListener(mOnItemClickListener);


				final LBHistoryItemViewData curItem = (LBHistoryItemViewData) getItem(position).data;

				// The tag carries the row's data to mOnItemClickListener, which opens its url.
				convertView.setTag(curItem);

				if (curItem != null) {

					if (position < getCount()) {

						TextView tv = (TextView) convertView.findViewById(R.id.titleInHistoryItem);
						tv.setText(curItem.title);

						tv = (TextView) convertView.findViewById(R.id.urlInHistoryItem);
						tv.setText(curItem.url);

						if (curItem.img != null) {
							ImageView img = (ImageView) convertView.findViewById(R.id.faviconInHistoryItem);
							img.setImageBitmap(curItem.img);
						}
					}

				}

				break;

			case TYPE_TIME_ITEM:

				convertView = inflater.inflate(R.layout.history_date_row, parent, false);
				convertView.setTag(null);
				convertView.setOnClickListener(null);

				String sTime = (String) getItem(position).data;

				TextView tv = (TextView) convertView.findViewById(R.id.historyDateTitle);

				if (sTime == null) {
					sTime = "";
				}
				tv.setText(sTime);

				break;

			case TYPE_BTNS_NEXTPREV_ITEM:

				convertView = inflater.inflate(R.layout.history_next_prev_item_row, parent, false);
				convertView.setOnClickListener(null);
				convertView.setTag(null);


				int color;

				AppCompatButton btnNext = (AppCompatButton) convertView.findViewById(R.id.btnNextHistoryItems);
				// INVISIBLE rather than GONE keeps the hidden button's space in the row layout.
				if(hasNextData()){
					btnNext.setVisibility(View.VISIBLE);
					btnNext.setOnClickListener(mOnNextClickListener);
				} else{
					btnNext.setVisibility(View.INVISIBLE);
				}

				Button btnPrev = (Button) convertView.findViewById(R.id.btnPrevHistoryItems);
				if(hasPrevData()){
					btnPrev.setVisibility(View.VISIBLE);
					btnPrev.setOnClickListener(mOnPrevClickListener);
				} else{
					btnPrev.setVisibility(View.INVISIBLE);
				}


				// Before Lollipop the button icons are tinted by hand: index 2 is the right
				// drawable of next and index 0 the left drawable of prev.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					color = ContextCompat.getColor(mContext, R.color.buttonsTintColor);

					LBViewUtil.setTint(btnNext.getCompoundDrawables()[2], color);
					LBViewUtil.setTint(btnPrev.getCompoundDrawables()[0], color);
				}

				break;
		} // switch

		return convertView;
	}

	/**
	 * One list row: data holds an LBHistoryItemViewData for data rows, a heading string for time
	 * rows and null for the button row.
	 */
	private static class HistoryListItem {

		/**
		 * Static, so all adapters share one count; it is reset at the start of each page build.
		 */
		public static int countAccessoryItems = 0;

		public int type;
		public Object data;

		public HistoryListItem(int itemType, Object itemData) {
			type = itemType;
			data = itemData;

			if(type != TYPE_DATA_ITEM){
				countAccessoryItems++;
			}
		}

		public void clear() {
			data = null;
		}
	}
}
