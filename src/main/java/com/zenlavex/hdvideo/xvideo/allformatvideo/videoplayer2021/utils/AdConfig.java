package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils;

import android.content.Context;

/**
 * The app config fetched at start (ad ids, app state), kept in shared preferences.
 */
public class AdConfig {
    private static final String PREFS = "ad_config";

    /**
     * This reads the "ad_config" file; defaultValue comes back when the key was never saved.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk later, but a following getString already sees the value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
