// Stand-in for the Google Mobile Ads SDK, which is not served by any registry here:
// callbacks of a full-screen (app-open or interstitial) ad being shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
