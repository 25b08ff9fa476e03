package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils;

import android.app.Activity;

/**
 * Joins the player activity to the callbacks told of its player's state.
 */
public class PlaybackHelper {
    public interface PlaybackCallbacks {
        void onPlayerReady();

        void onPlayerReleased();
    }

    private final Activity activity;
    private PlaybackCallbacks callbacks;

    public PlaybackHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallbacks(PlaybackCallbacks callbacks) {
        // This replaces any earlier callbacks.
        this.callbacks = callbacks;
    }
}
