package org.obvolix.browser.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The system locale as the translator and the backend use it: a language code such as "en".
 */
public class LBLocale {

    @SuppressWarnings("deprecation")
    private static Locale getSysLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return config.getLocales().get(0);
        return config.locale;
    }

    /**
     * Two-letter language code of the system locale, e.g. "en" or "ru"; null if there is none.
     */
    public static String getSysLocaleCode(Context context) {
        Locale locale = getSysLocale(context);
        return locale == null || locale.getLanguage().isEmpty() ? null : locale.getLanguage();
    }

    /**
     * Name of the system language in that language itself, e.g. "English", "русский".
     */
    public static String getSystemLocaleDisplayName(Context context) {
        Locale locale = getSysLocale(context);
        return locale == null || locale.getLanguage().isEmpty() ? null : locale.getDisplayLanguage(locale);
    }
}
