/*
 * Runs a foreground service that records the screen and microphone into an MP4 file. A start
 * action is accepted only while no recorder exists. It posts a notification, goes to the
 * foreground and turns the result code and data extras into a MediaProjection. It then prepares a
 * MediaRecorder sized to the display and mirrors the screen onto the recorder's surface through a
 * virtual display. The stop action, the projection's own stop callback, missing consent and a
 * failed prepare all go through stopRecording, which frees recorder, display and projection and
 * leaves the foreground; the service then stops itself.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.proceess;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen and the microphone into a video file under
 * {@code <external storage>/VideoPlayer/}, from the capture consent the player hands it with the
 * start action, until the stop action.
 */
public class backvidsrv extends Service {
    /**
     * Senders must use exactly these action strings, since onStartCommand matches them with
     * equals; any other action, or a null intent, only returns.
     */
    public static final String ACTION_START = "com.Videoplayer.screenrecorder.services.action.startrecording";
    public static final String ACTION_STOP = "com.Videoplayer.screenrecorder.services.action.stoprecording";
    /**
     * Notification channel id; on Android O and later the channel is created before the foreground
     * notification uses it.
     */
    private static final String CHANNEL = "screen_recording";
    /**
     * Recording state: all three are null while idle, and a non-null mediaRecorder is what marks a
     * recording in progress and blocks a second start.
     */
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // A start while mediaRecorder is set is ignored, so a repeated start action cannot open a
        // second recorder or projection.
        if (ACTION_START.equals(action) && mediaRecorder == null) {
            // A missing result code reads as 0 and missing data as null; null data ends
            // startRecording at the consent check.
            startRecording(intent.getIntExtra("recorder_intent_result", 0), (Intent) intent.getParcelableExtra("recorder_intent_data"));
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
            // stopRecording alone leaves the service alive; stopSelf is needed for it to be
            // destroyed once the recording ends.
            stopSelf();
        }
        // Not sticky, so the system does not restart the service after its process is killed.
        return START_NOT_STICKY;
    }

    private void startRecording(int resultCode, Intent data) {
        // A projection may only be made once the service runs in the foreground as mediaProjection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Screen recording", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.startrecordbtn)
                .setContentTitle("Recording the screen");
        // The three-argument startForeground exists only from Q on, so older versions take the
        // two-argument form; both use notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification.build());
        }
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Without consent data no projection is requested; getMediaProjection can also return
        // null, and both cases lead to the same teardown.
        mediaProjection = data == null ? null : projectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) {
            Log.e("SCREENRECORDER_LOG", "no screen capture consent");
            // Here stopRecording only leaves the foreground, because no recorder or display exists
            // yet.
            stopRecording();
            stopSelf();
            return;
        }
        // If the projection is ended from outside, the callback tears everything down on the main
        // thread, the same as a stop action.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecording();
                stopSelf();
            }
        }, new Handler(Looper.getMainLooper()));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoPlayer");
        folder.mkdirs();
        // The name carries the start time as year-month-day-hour-minute-second, formatted with the
        // US locale so the digits stay ASCII.
        File file = new File(folder, "Record" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4");
        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: sources, then output format, then output file,
        // encoders and video settings, then prepare; a setter called out of order throws
        // IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The video is the full display size in pixels, the same size the virtual display gets, so
        // captured frames map one to one.
        mediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        mediaRecorder.setVideoFrameRate(30);
        // 5,000,000 bits per second at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(5000000);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("SCREENRECORDER_LOG", "recorder not prepared", e);
            stopRecording();
            stopSelf();
            return;
        }
        // The virtual display is made only after prepare, since the recorder's input surface is
        // available only then; auto-mirror copies the default display onto it.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
    }

    /**
     * Stops and releases the recorder, display and projection; the file written so far is kept.
     */
    private void stopRecording() {
        if (mediaRecorder != null) {
            try {
                // stop throws a RuntimeException when no data was recorded; it is caught so that
                // release and the rest of the teardown still run.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("SCREENRECORDER_LOG", "recorder stopped before any frame", e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            // The field is cleared before stop so that when the onStop callback runs and enters
            // this method again, it finds nothing left to stop.
            MediaProjection projection = mediaProjection;
            mediaProjection = null;
            projection.stop();
        }
        // Passing true also removes the notification; this runs even when nothing was recording.
        stopForeground(true);
    }
}
