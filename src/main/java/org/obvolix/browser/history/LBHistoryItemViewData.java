/*
 * Holds one history row's display values, copied from a stored item before the row is drawn.
 */
package org.obvolix.browser.history;

import android.graphics.Bitmap;

public class LBHistoryItemViewData {

	public long id;
	public String title;
	public String url;
	public String date;
	public Bitmap img;

	public LBHistoryItemViewData() {}

	public void clear(){
		img = null;
	}
}
