/*
 * Reads text assets: a 404 page loaded once and kept in a static field, plus a helper that returns
 * any asset as a list of lines. The page is read on the first getInstance call with that call's
 * Context; later calls reuse it and ignore their Context.
 */
package org.obvolix.browser.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetsUtil {
    private static AssetsUtil ourInstance = null;
    private static String m404Page;

    public static AssetsUtil getInstance(Context ctx) {
        if (ourInstance == null) {
            ourInstance = new AssetsUtil();
            // Read only once; if the asset cannot be opened, the cached page stays null for the
            // life of the process.
            m404Page = AssetsUtil.loadAssetTextAsString(ctx, "404.html");
        }
        return ourInstance;
    }

    private AssetsUtil() {
    }

    public String get404PageText() {
        return m404Page;
    }

    /**
     * Joins lines with '\n' but adds none after the last line, so "a\nb\n" comes back as "a\nb".
     * Returns null on any read error. The reader is closed in finally either way.
     */
    private static String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));
            String str;
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                if (isFirst) {
                    isFirst = false;
                }
                else {
                    buf.append('\n');
                }
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @NonNull
    public static List<String> getStringsFromAsset(Context context, String assetName) {
        List<String> result = new ArrayList<>();

        BufferedReader in = null;
        try {
            InputStream is = context.getAssets().open(assetName);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            while ((str = in.readLine()) != null) {
                result.add(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

}
