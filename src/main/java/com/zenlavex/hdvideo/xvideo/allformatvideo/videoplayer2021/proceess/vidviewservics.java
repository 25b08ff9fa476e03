package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.proceess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.VideoView;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys.Activity_Video_View;

/**
 * Plays the player's current video in its floating window while the service runs; the window's
 * close button stops the service.
 */
public class vidviewservics extends Service {
    /**
     * Static and true from onCreate to onDestroy, so it can be read without binding.
     */
    public static boolean isRunning;
    /** The window this service shows; a player screen opened later makes a new floatingView. */
    private View window;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // The player's static floatingView, videoUri, windowManager and floatParams must be set
        // before this service starts.
        window = Activity_Video_View.floatingView;
        VideoView video = window.findViewById(R.id.video_display_surfaceview);
        video.setVideoURI(Activity_Video_View.videoUri);
        video.start();
        window.findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });
        // The window is added last, once its video and close button are ready.
        Activity_Video_View.windowManager.addView(window, Activity_Video_View.floatParams);
    }

    @Override
    public void onDestroy() {
        ((VideoView) window.findViewById(R.id.video_display_surfaceview)).stopPlayback();
        // The window is removed here, so it lives as long as the service.
        Activity_Video_View.windowManager.removeView(window);
        isRunning = false;
        super.onDestroy();
    }
}
