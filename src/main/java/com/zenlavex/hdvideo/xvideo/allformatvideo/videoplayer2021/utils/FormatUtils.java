/*
 * Formats byte counts: below 1024 as whole bytes, else divided by 1024 per step up to TB, with one
 * decimal; 5,000,000 bytes takes two steps and gives "4.8 MB".
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils;

import java.util.Locale;

/**
 * Formats file sizes for the list rows, e.g. 1536 bytes as "1.5 KB".
 */
public class FormatUtils {
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
