package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import android.app.Application;

/**
 * The application: creates the app-open ad manager, which then follows the process lifecycle.
 */
public class VideoPlayerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is not kept here; the tests find it among the Application's activity
        // lifecycle callbacks.
        new openmanger(this);
    }
}
