/*
 * Reads the language code saved in this app's "language" preferences, with the "app_language" key,
 * and applies it in two ways: init makes it the JVM default locale, and attachBaseContext wraps a
 * context so its resources resolve in that locale. An empty or missing value means both leave the
 * system locale in place.
 */
package com.rd.veuisdk.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app language the user saved (empty: the system's), applied to contexts.
 */
public class ChangeLanguageHelper {
    private static final String PREFS = "language";
    private static final String KEY = "app_language";

    /**
     * Only changes Locale's process-wide default. Contexts already created keep their
     * configuration, so activities still need attachBaseContext to show the language.
     */
    public static void init(Context context) {
        String language = getAppLanguage(context);
        if (!TextUtils.isEmpty(language)) {
            Locale.setDefault(Locale.forLanguageTag(language));
        }
    }

    /**
     * Gives "" when nothing was saved, which callers treat as "follow the system".
     */
    public static String getAppLanguage(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
    }

    /**
     * Copies the base configuration before setting the locale, so the base context's own resources
     * are never changed. An empty language returns the base context itself.
     */
    public static Context attachBaseContext(Context base, String language) {
        if (TextUtils.isEmpty(language)) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return base.createConfigurationContext(configuration);
    }
}
