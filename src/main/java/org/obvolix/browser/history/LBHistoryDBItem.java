/*
 * One visited page as stored in the history table through Cupboard, with _id as the row key, a
 * visit date, the url, the title and the favicon kept as PNG bytes. The four-argument constructor
 * encodes the bitmap, and getBitmapIcon decodes it back, returning null when no bytes are stored.
 * It also implements IUrlSearchItem by exposing the url, the title and the url as a Spannable
 * path.
 */
package org.obvolix.browser.history;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;

import java.io.ByteArrayOutputStream;

import nl.qbusict.cupboard.annotation.Index;

import org.obvolix.browser.view.urlsearchbar.IUrlSearchItem;

public class LBHistoryDBItem implements IUrlSearchItem {
	private Long _id;
	/**
	 * With annotations enabled, Cupboard creates an index on date, url and title when it creates
	 * the table.
	 */
	@Index
	private long date;
	@Index
	private String url;
	@Index
	private String title;
	private byte[] icon;

	public LBHistoryDBItem() {
		_id = 0L;
		date = 0;
		url = "";
		title = "";
	}

	/**
	 * _id stays null here, so Cupboard's put inserts a new row instead of replacing one.
	 */
	public LBHistoryDBItem(String urlPath, String pageTitle, long _date, Bitmap favicon) {
		this.date = _date;
		this.url = urlPath;
		this.title = pageTitle;

		if (favicon != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
			favicon.compress(Bitmap.CompressFormat.PNG, 100, bos);
			this.icon = bos.toByteArray();
		}
	}

	public Long getId() {
		return _id;
	}

	public long getDate() {
		return date;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public Spannable getPath() {
		return new SpannableString(url);
	}

	@Override
	public String getTitle() {
		return title;
	}

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] bitmapBytes) {
		this.icon = bitmapBytes;
	}

	public Bitmap getBitmapIcon(){

		if(icon != null && icon.length != 0){
			return BitmapFactory.decodeByteArray(icon, 0, icon.length);
		} else
			return null;
	}

}
