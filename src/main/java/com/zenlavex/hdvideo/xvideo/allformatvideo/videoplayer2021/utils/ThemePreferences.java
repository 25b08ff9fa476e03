package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;

/**
 * The saved theme mode (0 or 1 light, 2 dark), 0 when none is saved.
 */
public class ThemePreferences {
    public static int getThemeMode(Context context) {
        // A non-int value saved under this key makes getInt throw.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.prefs_theme_key), 0);
    }
}
