// Stand-in for the Google Mobile Ads SDK, which is not served by any registry here:
// callbacks of a banner AdView; the app overrides the ones it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
