/*
 * Static helpers that read sizes from the context's display metrics and resources, plus the
 * formatter for the player's time labels.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Screen sizes and the player's time format.
 */
public class ScreenUtils {
    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on; negative times show as "00:00".
     */
    public static String formatTime(long millis) {
        // Negative input becomes 0 and sub-second remainders are dropped; 3,725,000 ms gives 3725
        // s, which is 1 hour, so "1:02:05".
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        // Under an hour the minutes are never wrapped, so 59:59 is the largest value this form
        // shows.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel; at density 2.75, 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's dimension by name and gives 0 when no such resource exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
