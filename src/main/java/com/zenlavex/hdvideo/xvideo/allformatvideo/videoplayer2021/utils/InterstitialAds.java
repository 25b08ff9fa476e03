/*
 * Loads and shows one interstitial for each showAd call, using the ad unit id saved under
 * "INTERSTITIAL" in AdConfig. The caller's callback runs when the ad is dismissed, fails to show
 * or fails to load, and right away when no id is saved. canShowAd is a separate network check that
 * showAd does not consult.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Interstitial ads before user actions; the action's callback runs once, after the ad is
 * dismissed, or at once when no ad could be shown.
 */
public class InterstitialAds {
    /**
     * One shared instance; it holds no state between calls.
     */
    private static final InterstitialAds INSTANCE = new InterstitialAds();

    public interface AdCallback {
        void onAdCompleted();
    }

    public static InterstitialAds getInstance() {
        return INSTANCE;
    }

    /**
     * Ads are allowed while the device has a connected network.
     */
    public static boolean canShowAd(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void showAd(final Activity activity, final AdCallback callback) {
        // The empty default means a missing id skips the ad and continues the action at once.
        String adUnitId = AdConfig.getString(activity, "INTERSTITIAL", "");
        if (adUnitId.isEmpty()) {
            callback.onAdCompleted();
            return;
        }
        // Each call loads a new ad and nothing is cached, so every showAd waits for a network load
        // before the callback.
        InterstitialAd.load(activity, adUnitId, AdRequestBuilder.getInstance().createRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The content callback is set before show, so a dismissal or show failure always
                // reaches the caller.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        callback.onAdCompleted();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        callback.onAdCompleted();
                    }
                });
                ad.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                callback.onAdCompleted();
            }
        });
    }
}
