package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad requests of the app's banners and interstitials.
 */
public class AdRequestBuilder {
    private static final AdRequestBuilder INSTANCE = new AdRequestBuilder();

    public static AdRequestBuilder getInstance() {
        return INSTANCE;
    }

    public AdRequest createRequest() {
        // Each call builds a new request with no extras.
        return new AdRequest.Builder().build();
    }
}
