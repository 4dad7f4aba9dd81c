/*
 * Writes a bitmap as a PNG file into the "tabs" cache directory that ExternalStorage returns, and
 * reports the path it wrote or null when the write did not succeed.
 */
package org.obvolix.browser.io;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
    /**
     * Returns the full path on success. A null bitmap or name, any exception while opening or
     * compressing, or a failing close all give null. The quality value 100 has no effect for PNG,
     * which is lossless.
     */
    public static String saveBitmapToCard(Bitmap bitMap, String fileName, Context cont){
        String filePath = null;
        if ((bitMap != null) && (fileName != null)){
            boolean isOK;
            FileOutputStream out = null;
            try{
                filePath = ExternalStorage.getSDCacheDir(cont, "tabs")+"/" + fileName;
                out = new FileOutputStream(filePath);
                bitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
                isOK = true;
            } catch (Exception e){
                e.printStackTrace();
                isOK = false;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isOK = false;
                }
            }
            if (!isOK) filePath = null;
        }
        return filePath;
    }
}
