package org.obvolix.browser.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Random;

public class DimUtil {
    private static final Random mRandom = new Random();

    /**
     * dp to pixels for the context's screen density (1dp is 1px at 160 dpi).
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randInt(int min, int max) {
        return mRandom.nextInt((max - min) + 1) + min;
    }
}
