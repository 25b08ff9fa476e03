// Stand-in for the Google Mobile Ads SDK, which is not served by any registry here:
// a blank app-open ad (see FullScreenAd for how loading and showing behave).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AppOpenAd extends FullScreenAd {

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
            AppOpenAdLoadCallback callback) {
        // Context, request and orientation are ignored here, unlike the SDK.
        FullScreenAd.load(adUnitId, new AppOpenAd(), callback);
    }

    public void show(Activity activity, FullScreenContentCallback callback) {
        showWith(activity, callback);
    }

    public abstract static class AppOpenAdLoadCallback extends LoadCallback<AppOpenAd> {
    }
}
