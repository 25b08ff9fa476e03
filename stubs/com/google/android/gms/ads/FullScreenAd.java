// Stand-in for the Google Mobile Ads SDK, which is not served by any registry here:
// the shared part of the blank full-screen ads (AppOpenAd, InterstitialAd). Loads are
// delivered on the main looper and succeed when the ad unit id is non-empty. Showing reports
// "showed" and then, posted to the main looper, "dismissed"; an ad can be shown once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {

    private boolean shown;

    protected FullScreenAd() {
    }

    /** Receives the outcome of {@link #load}; each ad type's load callback extends it. */
    public abstract static class LoadCallback<T> {
        public void onAdLoaded(T ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    /** Delivers ad on the main looper when adUnitId is non-empty, otherwise a no-fill error. */
    public static <T> void load(String adUnitId, final T ad, final LoadCallback<T> result) {
        final boolean filled = adUnitId != null && !adUnitId.isEmpty();
        post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    return;
                }
                if (filled) {
                    result.onAdLoaded(ad);
                } else {
                    result.onAdFailedToLoad(new LoadAdError(AdView.ERROR_CODE_NO_FILL, "No fill."));
                }
            }
        });
    }

    protected void showWith(Activity activity, final FullScreenContentCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "The activity is null."));
            }
            return;
        }
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            }
            return;
        }
        shown = true;
        if (callback == null) {
            return;
        }
        callback.onAdShowedFullScreenContent();
        // Dismissal follows at once with no user action, unlike the SDK, where it comes when the
        // user closes the ad.
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
