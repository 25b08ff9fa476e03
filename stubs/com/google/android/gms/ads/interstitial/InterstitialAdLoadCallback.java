// Stand-in for the Google Mobile Ads SDK, which is not served by any registry here:
// callbacks of InterstitialAd.load.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.FullScreenAd;

public abstract class InterstitialAdLoadCallback extends FullScreenAd.LoadCallback<InterstitialAd> {
}
