/*
 * Stored bookmark entity that Cupboard maps to a table: _id is its key, pos its list order, and
 * the image is kept as PNG bytes and decoded on demand.
 */
package org.obvolix.browser.bookmarks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LBBookmarkItemData
{
    private Long _id;
    private int pos;  /* position in list */
    private String url;
    private String title;
    private byte[] imgByteArray;
    private boolean isAd;

    public LBBookmarkItemData()
    {
        // Starts with id 0, while the full constructor leaves _id null.
        _id = 0L;
        pos = 0;
        url = "";
        title = "";
	}
	
    /**
     * _id stays null, so putting this object with Cupboard inserts a new row with a generated key.
     */
    public LBBookmarkItemData(String urlPath, String pageTitle, Bitmap img, boolean ad, int position)
    {
        url = urlPath;
        title = pageTitle;
        isAd = ad;
        pos = position;

        if (img != null)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            img.compress(Bitmap.CompressFormat.PNG, 100, bos);
            imgByteArray = bos.toByteArray();
            try
            {
                bos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public Long get_id()
    {
        return _id;
    }

    public void set_id(long newId)
    {
        _id = newId;
    }

    public int get_position() { return pos; }

    public String get_url()
    {
        return this.url;
    }

    public String get_title()
    {
        return this.title;
    }

    public byte[] get_imageByteArray()
    {
        return imgByteArray;
    }

    public void set_imageByteArray(byte[] bitmapBytes)
    {
        imgByteArray = bitmapBytes;
    }

    /**
     * Decodes a new Bitmap on every call; null or empty bytes give null.
     */
    public Bitmap get_image()
    {
        if ((imgByteArray == null) || (imgByteArray.length == 0))
        {
            return null;
        }
        else
        {
            return BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length);
        }
    }
}
