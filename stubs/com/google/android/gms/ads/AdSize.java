// Stand-in for the Google Mobile Ads SDK, which is not served by any registry here:
// the size of a banner, in density-independent pixels.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidthDp() {
        return width;
    }

    int getHeightDp() {
        return height;
    }
}
