package org.obvolix.browser.io;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache directories on the external storage (the SD card), with the internal cache as a fallback
 * when no card is mounted.
 */
public class ExternalStorage {

    /**
     * Path of the named subdirectory of the cache, created if missing.
     */
    public static String getSDCacheDir(Context context, String dirName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            cacheDir = context.getExternalCacheDir();
        if (cacheDir == null)
            cacheDir = context.getCacheDir();

        File dir = new File(cacheDir, dirName);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
