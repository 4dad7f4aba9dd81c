/*
 * Plain UI-side bookmark record that the adapter fills from stored data, with empty strings and a
 * fallback image in place of nulls.
 */
package org.obvolix.browser.bookmarks;

import android.graphics.Bitmap;

public class LBBookmarkItemViewData
{
    public long id;
    public int pos;
    public String url;
    public String title;
    public Bitmap image;
    public boolean isAd;

    public LBBookmarkItemViewData()
    {
        id = 0;
        pos = 0;
        url = "";
        title = "";
    }
}
