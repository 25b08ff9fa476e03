/*
 * Shows an app-open ad whenever the app's process comes to the foreground. The constructor
 * registers for activity lifecycle callbacks, which track the current activity, and for process
 * lifecycle events, whose ON_START calls showAdIfAvailable. One loaded ad is kept in appOpenAd.
 * Showing is skipped while another ad is on screen, dismissing an ad clears the field and loads a
 * new one, and when no ad is ready a load is started instead.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class openmanger implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Static, so every instance shares the on-screen flag; it is set when an ad appears and
     * cleared when the ad is dismissed.
     */
    private static boolean isShowingAd = false;
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;
    private final Application application;

    public openmanger(Application myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Returns at once if an ad is already held, so at most one is kept. A failed load only logs
     * and leaves appOpenAd null, so the next foregrounding starts another load.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            public void onAdFailedToLoad(LoadAdError mAdError) {

                Log.d("AppOpenManager", "error in loading");


            }

            public void onAdLoaded(AppOpenAd appOpenAd) {
                openmanger.this.appOpenAd = appOpenAd;
            }
        };
        AdRequest request = createAdRequest();
        // The ad unit id comes from the string resource admob_open.
        AppOpenAd.load(this.application, this.application.getString(R.string.admob_open), request, 1, this.loadCallback);
    }

    public boolean isAdAvailable() {
        return this.appOpenAd != null;
    }

    public void showAdIfAvailable() {
        // When an ad is already showing, or none is loaded, nothing is shown and loadAd runs
        // instead; loadAd returns at once if an ad is held.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                public void onAdDismissedFullScreenContent() {
                    openmanger.this.appOpenAd = null;
                    openmanger.isShowingAd = false;
                    openmanger.this.loadAd();
                }

                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                public void onAdShowedFullScreenContent() {
                    openmanger.isShowingAd = true;
                }
            };
            // The ad is shown over the activity most recently started or resumed.
            this.appOpenAd.show(this.currentActivity, fullScreenContentCallback);
            return;
        }
        Log.d("AppOpenManager", "Can not show ad.");
        loadAd();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
        this.currentActivity = activity;
    }

    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Destroying any activity clears the reference, whichever activity it was.
     */
    public void onActivityDestroyed(Activity activity) {
        this.currentActivity = null;
    }
}
