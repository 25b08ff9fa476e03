/*
 * Plays one video full screen, either from a data URI in the launching intent or from the shared
 * cursor in VideoListFragment, and lays swipe-in controls over it. onCreate wires the views,
 * prepares the overlay window parameters and the gesture detector, then calls playVideo, which
 * attaches the prepare, info, completion and error listeners. A main-looper handler runs a
 * one-second progress refresh, delayed toolbar hiding, pending gesture seeks and overlay hiding.
 * Touch gestures share the fields seekTarget, startVolume and brightness, which resetControlTimers
 * clears on finger lift. Resume positions persist in the "LastVideoContinue" preferences, keyed by
 * file name, alongside one shared PAUSED flag.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.VideoListFragment;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.InterstitialAds;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.PlaybackHelper;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.ScreenUtils;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.proceess.backvidsrv;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.proceess.vidviewservics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One instance is the click listener for every control button and the seek bar listener for the
 * time bar. It also receives PlaybackHelper callbacks, which are empty here.
 */
public class Activity_Video_View extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlaybackHelper.PlaybackCallbacks {
    /**
     * Scale mode codes 0, 1 and 2, read by applyScaleMode; scaleMode starts at RATIO_16_9 and is
     * reapplied on each configuration change.
     */
    private static final int RATIO_FULL = 0;
    private static final int RATIO_4_3 = RATIO_FULL + 1;
    private static final int RATIO_16_9 = RATIO_4_3 + 1;
    public static View floatingView;
    /**
     * Current video. It is static, so the floating player, screenshots, sharing, resume dialog and
     * save-position calls all read the same value.
     */
    public static Uri videoUri;
    public static WindowManager windowManager;
    /**
     * Set true when the floating window is requested, and false when its close button is tapped.
     */
    public static boolean floatingActive;
    /**
     * True from onCreate until onDestroy of the latest instance.
     */
    public static boolean isRunning;
    public TextView nameText, pathText, sizeText;
    private RelativeLayout rootLayout;
    private ImageView backButton, rotateButton, playPauseButton, shortScreenButton, dayNightButton, recordButton, menuButton, screenshotButton,
            resizeButton, previousButton, nextButton, lockButton, unlockButton, lightIcon;
    /**
     * Filled in by the info listener. onProgressChanged maps seek bar progress to milliseconds
     * with it, so it stays 0 until the first info event.
     */
    private long duration;
    private RelativeLayout loadingLayout;
    private SharedPreferences prefs;
    private MediaMetadataRetriever metadataRetriever;
    private LinearLayout toolbarLayout;
    private TextView titleText, totalTimeText, currentTimeText, tipText, voiceLightText, forwardText;
    private RelativeLayout voiceLightLayout;
    private MediaPlayer floatingPlayer;
    /**
     * Set once the floating window has been added. onDestroy then leaves floatingPlayer running
     * instead of releasing it.
     */
    private boolean floatingPlayerShown;
    private VideoView videoView;
    private Bitmap screenshot = null;
    /**
     * True while the user drags the seek bar. It stops the progress loop and the auto-hide.
     */
    private boolean seeking;
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    /**
     * Toggles between 1 (recording requested) and 0 (stopped) on each tap of the record button.
     */
    private int recordIndex = 0;
    /**
     * -1 means no brightness gesture is in progress. The first vertical scroll on the left half
     * captures the window's current brightness as the baseline.
     */
    private float brightness = -1;
    private PlaybackHelper playbackHelper;
    /**
     * Cycles 1, 2, 0 for stretch, fit and crop on the resize button.
     */
    private int modeIndex = 0;
    private int dayNightIndex = 0;
    /**
     * Row index in VideoListFragment's cursor, taken from the "pos" intent extra and moved by the
     * previous and next buttons.
     */
    private int currentIndex;
    /**
     * Counts playback errors across every video this instance plays; it is never reset here.
     */
    private int errorCount = 0;
    private int savedPosition;
    private LinearLayout toolsLayout;
    private int scaleMode = RATIO_16_9;
    public static WindowManager.LayoutParams floatParams;
    private AudioManager audioManager;
    private LinearLayout videoLayout;
    private int maxVolume;
    /**
     * Milliseconds the controls stay visible before message 2 hides them.
     */
    private int hideDelay = 3000;
    GestureDetector gestureDetector;
    /**
     * True during a touch scroll. Like seeking, it pauses the progress loop and the auto-hide.
     */
    private boolean scrolling = false;
    private SeekBar timeSeekBar;
    private boolean toolbarVisible = true;
    private String title;
    /**
     * True when the activity was opened with an external URI. In that mode resume prompts,
     * previous/next and resume seeks are skipped.
     */
    boolean singleVideo = false;
    /**
     * Set only in onBackPressed. onPause saves and stops playback only when this is set or the
     * video view is disabled.
     */
    private boolean leavingToList = false;
    /**
     * Pending gesture seek target in milliseconds; -1 means none. Message 3 applies it and resets
     * it.
     */
    private long seekTarget = -1L;
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Stream volume captured at the start of a volume gesture; -1 means none captured yet.
     */
    private int startVolume = -1;


    /**
     * Message codes: 1 refreshes progress and reschedules itself every second; 2 hides the
     * toolbars; 3 applies the pending gesture seek and resumes playback; 4 hides the
     * volume/brightness and loading overlays. Every message runs on the main thread, so views can
     * be touched directly.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateProgress();
                    // The loop stops itself while seeking or scrolling. onStopTrackingTouch,
                    // resetControlTimers and showToolbars restart it by sending 1 again.
                    if (!seeking && !scrolling) {
                        Message message = obtainMessage(1);
                        sendMessageDelayed(message, 1000);
                        updatePlayButton();
                    }
                    break;

                case 2: {
                    // A hide that arrives mid-drag is dropped. The drag handlers schedule a fresh
                    // one when the finger lifts.
                    if (!seeking && !scrolling) {
                        hideToolbars();
                    }
                    break;
                }

                case 3:
                    forwardText.setText("");
                    // The long target is cast to int for VideoView. Resetting it to -1 afterwards
                    // keeps resetControlTimers from re-sending the seek on the next lift.
                    videoView.seekTo((int) seekTarget);
                    videoView.start();
                    seekTarget = -1;
                    break;

                case 4:
                    // Sent 500 ms after a finger lift, so the level readout lingers briefly after
                    // a volume or brightness swipe.
                    voiceLightLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * Any orientation other than landscape, including portrait or unspecified, switches to
     * landscape.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Sizes the video view to the display's current pixel size, for example 2340 by 1080 in
     * landscape. The cast assumes the view sits in a RelativeLayout, the same cast onCreate and
     * applyScaleMode use.
     */
    private void fitVideoToScreen() {
        DisplayMetrics dM = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dM);
        int width = dM.widthPixels;
        int height = dM.heightPixels;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.leftMargin = 0;
        videoView.setLayoutParams(layoutParams);
    }


    @SuppressLint("SimpleDateFormat")
    private String currentTimestamp() {
        // Hyphens separate every field and no colons appear, so the stamp can go straight into a
        // file name. It has one-second resolution.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return simpleDateFormat.format(Calendar.getInstance().getTime());

    }

    private long currentPosition() {
        return videoView.getCurrentPosition();
    }


    /**
     * Guarded by toolbarVisible, so repeated calls do not replay the animation. The panels are
     * only translated off screen and stay VISIBLE, which is how the lock button's GONE state
     * differs.
     */
    private void hideToolbars() {
        if (toolbarVisible) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            slideOutTop(toolbarLayout);
            slideOutBottom(toolsLayout);
            slideOutBottom(videoLayout);
            toolbarVisible = false;

        }
    }


    /**
     * Maps playback onto the seek bar's 0–1000 scale set in onCreate. For example, position 30,000
     * ms of 120,000 ms gives progress 250, and a 40% buffer gives secondary progress 400. It
     * returns 0 without touching the UI while a drag is active.
     */
    private long updateProgress() {
        if (seeking || scrolling) {
            return 0;
        }

        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();

        if (timeSeekBar != null) {
            // Before preparation the duration is not positive, and this guard skips the division.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                timeSeekBar.setProgress((int) pos);
            }
            timeSeekBar.setSecondaryProgress(videoView.getBufferPercentage() * 10);
        }

        currentTimeText.setText(ScreenUtils.formatTime(position));

        return position;
    }


    /**
     * Hands the current video to a MediaPlayer drawn in a system overlay window, then closes this
     * screen. Without overlay permission nothing is added to the window manager, and only the
     * click listener at the end is attached.
     */
    private void showFloatingWindow() {
        floatingActive = true;
        // finish only requests the close. The remaining setup still runs in this call on the same
        // instance.
        finish();

        if (Settings.canDrawOverlays(this)) {
            floatingView.setOnTouchListener(new WindowDragListener());

            floatingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // This is the overlay layout's own VideoView, used only for its surface;
            // floatingPlayer renders into it.
            VideoView videoView = floatingView.findViewById(R.id.video_display_surfaceview);
            ImageView imageViewClose = floatingView.findViewById(R.id.closebtn);
            ImageView imageViewfullscreen = floatingView.findViewById(R.id.fullscreenbtn);

            // Full screen stops and releases the overlay player, removes the overlay and reopens
            // this activity. A released player cannot be prepared again.
            imageViewfullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    floatingPlayer.stop();
                    floatingPlayer.release();
                    windowManager.removeView(view.getRootView());
                    Toast.makeText(Activity_Video_View.this, "stop", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(
                            getApplicationContext(),
                            Activity_Video_View.class
                    );
                    startActivity(intent);
                    finish();
                }
            });

            // Close clears floatingActive and tears down the player and overlay without reopening
            // anything.
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    floatingActive = false;
                    floatingPlayer.stop();
                    floatingPlayer.release();
                    windowManager.removeView(view.getRootView());
                }
            });


            SurfaceHolder videoHolder = videoView.getHolder();

            // The display can only be attached once the surface exists, which happens after
            // addView below attaches the overlay.
            videoHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    floatingPlayer.setDisplay(videoHolder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });

            // prepareAsync returns at once, so playback starts only from this callback.
            floatingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    floatingPlayer.start();
                }
            });

            // If the data source fails, the method returns before addView. The overlay is never
            // shown, and floatingPlayerShown stays false so onDestroy releases the player.
            try {
                floatingPlayer.setDataSource(Activity_Video_View.this, videoUri);
                floatingPlayer.prepareAsync();
            } catch (IOException e) {
                return;
            }

            windowManager.addView(floatingView, floatParams);
            floatingPlayerShown = true;

        }
        // A tap on the overlay tears it down and reopens the player screen. NEW_TASK is set
        // because the launch uses the application context.
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingPlayer.stop();
                floatingPlayer.release();
                windowManager.removeView(v);
                Intent intent = new Intent(
                        getApplicationContext(),
                        Activity_Video_View.class
                );
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the stop action to backvidsrv through startService; the service handles the action
     * itself.
     */
    private void stopRecordingService() {
        Intent intent = new Intent(this, backvidsrv.class);
        intent.setAction(backvidsrv.ACTION_STOP);
        startService(intent);
    }

    //stretch video
    private void stretchVideo() {
        // Width becomes wrap_content and height match_parent, so the video view takes the full
        // height and its width comes from VideoView's own measuring. The ratio values do not feed
        // into the layout.
        ViewGroup.LayoutParams mParams = videoView.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point mPoint = new Point();
        display.getSize(mPoint);
        int videoWidth = mParams.width;
        int videoHeight = mParams.height;
        int videoRatio = videoWidth / videoHeight;
        int screenRatio = mPoint.x / mPoint.y;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(mParams);
    }

    private void updatePlayButton() {
        if (videoView.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.pausebtn);
        } else {
            playPauseButton.setImageResource(R.drawable.playvideobtn);
        }
    }

    /**
     * VideoView keeps a seek requested before preparation and applies it once prepared, so this
     * also works right after setVideoURI.
     */
    private void seekAndStart(final int pos, VideoView videoView) {
        videoView.seekTo(pos);
        videoView.start();
    }

    /**
     * Translates the view down from 0 over 400 ms by 55 dp, plus the status bar height on KitKat
     * and later. For example, at density 3 with a 72 px status bar, that is 165 + 72 = 237 px. The
     * listener is added after start and takes effect from the next frame.
     */
    private void slideOutBottom(final View view) {
        ValueAnimator animator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator = ValueAnimator.ofFloat(0, ScreenUtils.dpToPx(this, 55) + ScreenUtils.getStatusBarHeight(this));
        } else {
            animator = ValueAnimator.ofFloat(0, ScreenUtils.dpToPx(this, 55));
        }
        animator.setTarget(view);
        animator.setDuration(400).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
    }


    // crop video
    private void cropVideo(VideoView videoView) {
        // Applies the same wrap_content width and match_parent height as stretchVideo, to
        // whichever VideoView is passed in.
        ViewGroup.LayoutParams mParams = videoView.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point mPoint = new Point();
        display.getSize(mPoint);
        int videoWidth = mParams.width;
        int videoHeight = mParams.height;
        int videoRatio = videoWidth / videoHeight;
        int screenRatio = mPoint.x / mPoint.y;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(mParams);
    }

    /**
     * Hands the saved screenshot to the media scanner so gallery apps can list it. The completion
     * callback does nothing.
     */
    private void scanFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    /**
     * Matches running services by fully qualified class name. On recent Android versions this list
     * holds only the caller's own services, which is all this check needs.
     */
    private boolean isServiceRunning(Class<?> cls) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for null, whitespace only, or the literal text "null" after trimming. For example, "
     * null " and "  " are both blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().equals("null") || str.trim().length() <= 0;


    }

    /**
     * Reads only the global PAUSED flag; the file name and player arguments do not affect the
     * result. It also reassigns prefs, which playVideo then reads directly.
     */
    private boolean wasPaused(String fileName, VideoView videoPlayer) {
        prefs = getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        return prefs.getBoolean("PAUSED", false);
    }

    /**
     * Sizes the root layout to the screen, hides the controls, then either loads the URI or defers
     * loading to the resume dialog before attaching the player listeners. The previous and next
     * buttons call it again for each new video, so the listeners are replaced each time.
     */
    private void playVideo(final Uri uri) {
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        lp1.height = screenHeight;
        lp1.width = screenWidth;
        rootLayout.setLayoutParams(lp1);


        hideToolbars();

        // if never watched or stopped normally, always play from start
        if (wasPaused(fileNameOf(uri), videoView)) {
            // Relies on prefs having just been set by wasPaused. A missing key reads as 0.
            savedPosition = prefs.getInt(fileNameOf(uri), 0);
            if (savedPosition > 0) {
                // An external URI ignores the saved position and plays from 0.
                if (singleVideo) {
                    videoView.setVideoURI(uri);
                    seekAndStart(0, videoView);
                } else {
                    // In list mode with a saved position, the URI is not loaded here. The dialog's
                    // buttons call setVideoURI.
                    showResumeDialog(fileNameOf(uri), videoView);
                }

            } else {
                videoView.setVideoURI(uri);
            }
        } else {
            videoView.setVideoURI(uri);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // On each prepare, if the paused flag is set, playback jumps to the saved position
                // for this file name; a video opened on its own keeps starting at 0.
                if (!singleVideo && wasPaused(fileNameOf(uri), videoView)) {
                    savedPosition = prefs.getInt(fileNameOf(uri), 0);
                    videoView.seekTo(savedPosition);
                    videoView.start();
                }
            }
        });
        // Preparation is asynchronous, so the listeners attached below are in place before any
        // callback fires. VideoView defers this start until it is prepared.
        videoView.start();
        // Every info event refreshes the total time and shows the controls. Buffering start shows
        // the loading view; any other info code hides it.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d("VideoListviewAppCompact", "setOnInfoListener");
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    tipText.setText("loading");
                    loadingLayout.setVisibility(View.VISIBLE);
                    updatePlayButton();
                }

                // The duration field is refreshed here, and the seek bar's touch mapping depends
                // on it.
                duration = videoView.getDuration();
                totalTimeText.setText(ScreenUtils.formatTime(duration));

                if (what != MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // Does nothing while the controls are already visible, so it does not extend an
                // existing hide timer.
                showToolbars(hideDelay);

                updatePlayButton();

                // Returning false leaves the event to any default handling as well.
                return false;
            }
        });


        // On completion the player is stopped and the same URI is loaded again from the start,
        // leaving the loading view visible.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("VideoListviewAppCompact", "onCompletion");
                loadingLayout.setVisibility(View.VISIBLE);
                updatePlayButton();
                videoView.stopPlayback();
                mp.release();
                // Clearing writes 0 for this file and sets the global PAUSED flag to false, so the
                // next open of any video starts from the beginning.
                clearPosition(fileNameOf(uri), videoView);
                // VideoView opens a new player for the same URI. No start call follows here.
                videoView.setVideoURI(uri);

            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {

                // With errorCount starting at 0, errors one through six each reload the URI. The
                // seventh shows a dialog that cannot be cancelled and whose only button finishes
                // the activity.
                if (errorCount > 5) {
                    new AlertDialog.Builder(Activity_Video_View.this)
                            .setMessage("error.....")
                            .setPositiveButton(R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    // Any exception during the reload is swallowed, and the error still counts.
                    try {
                        videoView.stopPlayback();
                        mp.release();
                        videoView.setVideoURI(uri);
                    } catch (Exception e) {
                    }
                }
                errorCount++;
                // Returning true marks the error as handled, so VideoView shows no default error
                // dialog of its own.
                return true;
            }

        });

    }

    /**
     * Mirror of slideOutBottom: translates up to minus 55 dp, minus the status bar height on
     * KitKat and later, over 400 ms.
     */
    private void slideOutTop(final View view) {
        ValueAnimator animator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator = ValueAnimator.ofFloat(0, -(ScreenUtils.dpToPx(this, 55) + ScreenUtils.getStatusBarHeight(this)));
        } else {
            animator = ValueAnimator.ofFloat(0, -(ScreenUtils.dpToPx(this, 55)));
        }
        animator.setTarget(view);
        animator.setDuration(400).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
    }


    /**
     * Reveals the controls only when hidden, restarts the progress loop and schedules the hide
     * after delay milliseconds. A delay of 0 leaves them up until the next hide.
     */
    private void showToolbars(int delay) {

        if (!toolbarVisible) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            showToolbar(toolbarLayout);
            showFloor(toolsLayout);
            showFloor(videoLayout);
            toolbarVisible = true;
            uiHandler.sendEmptyMessage(1);
            {
                // Removing pending hides first means only the newly scheduled hide can fire.
                uiHandler.removeMessages(2);
                if (delay != 0)
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2), delay);
            }
        }
    }


    /**
     * Runs on a finger lift the gesture detector did not consume, such as the end of a scroll. It
     * clears the gesture baselines so the next swipe captures fresh volume and brightness values.
     */
    private void resetControlTimers() {
        scrolling = false;
        startVolume = -1;
        brightness = -1;

        // A pending gesture seek is applied now through message 3. The auto-hide and the progress
        // loop, both stopped during the scroll, are then rescheduled.
        if (seekTarget >= 0) {
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessage(3);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2), hideDelay);
            uiHandler.sendEmptyMessageDelayed(1, 1000);
        }

        // hide the volume/brightness overlay shortly after the finger is lifted
        uiHandler.removeMessages(4);
        uiHandler.sendEmptyMessageDelayed(4, 500);
    }


    /**
     * Takes the last path segment of the URI text, for example "/sdcard/Movies/clip.mp4" gives
     * "clip.mp4". It serves as the preference key, so files with the same name in different
     * folders share one saved position.
     */
    String fileNameOf(Uri uri) {
        return new File(uri.toString()).getName();
    }

    /**
     * Grabs the frame at the current playback position and offers to save it as a PNG.
     * getFrameAtTime takes microseconds, so 12,345 ms becomes 12,345,000. Any failure leaves
     * screenshot null, and no dialog appears.
     */
    public void takeScreenshot(final Context context) {
        metadataRetriever = new MediaMetadataRetriever();

        try {
            metadataRetriever.setDataSource(context, videoUri);
            screenshot = metadataRetriever.getFrameAtTime(currentPosition() * 1000);
        } catch (Exception e) {
            screenshot = null;
        }
        try {
            // Release runs whether or not the frame grab succeeded.
            metadataRetriever.release();
        } catch (IOException e) {
        }
        if (screenshot != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Save Screenshot");
            View view = LayoutInflater.from(context).inflate(R.layout.screenshort, null);
            ImageView image = view.findViewById(R.id.screenshot);
            image.setImageBitmap(screenshot);
            builder.setView(view);
            builder.setCancelable(false);

            // No, do nothing
            builder.setNegativeButton("CANCEL", null);
            // Yes
            builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Saves to VideoPlayer/<folder name>/FF<timestamp>.png under external storage.
                    // The timestamp has one-second resolution, so two saves in the same second
                    // replace each other through the delete below.
                    String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String folderName = context.getString(R.string.screenshot_folder_name);
                    final File file = new File(sdcard + "/VideoPlayer/" + folderName);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File f = new File(file, "FF" + currentTimestamp() + ".png");

                    if (f.exists()) {
                        f.delete();
                    }
                    FileOutputStream out;
                    try {
                        out = new FileOutputStream(f);
                        // PNG is lossless, so the quality value 85 does not change the output.
                        screenshot.compress(Bitmap.CompressFormat.PNG, 85, out);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(Activity_Video_View.this, "Save Screenshot Failed!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    scanFile(f, context);
                    Toast.makeText(Activity_Video_View.this, "Save Screenshot Successfully!", Toast.LENGTH_LONG).show();
                }
            });
            builder.show();
        }
    }

    /**
     * Stores the current position under the file-name key and sets the global PAUSED flag. apply
     * writes asynchronously, so the caller does not wait for the disk.
     */
    public void savePosition(String fileName, VideoView videoPlayer) {
        prefs = getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putInt(fileName, videoPlayer.getCurrentPosition());
        prefsEditor.putBoolean("PAUSED", true);
        prefsEditor.apply();
    }

    public void clearPosition(String fileName, VideoView videoPlayer) {
        prefs = getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(fileName, 0);
        prefsEditor.putBoolean("PAUSED", false);
        prefsEditor.apply();
    }

    /**
     * Asks whether to continue the list video. The title comes from column VIDEO_PROJECTION[1] of
     * the cursor's current row, so the cursor must already sit on this video. The dialog cannot be
     * cancelled, so playback waits until one button is chosen.
     */
    public void showResumeDialog(final String fileName, final VideoView videoPlayer) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Do you wish to resume from where you stopped?")
                .setCancelable(false)
                .setTitle(VideoListFragment.videoCursor.getString(VideoListFragment.videoCursor.getColumnIndexOrThrow(VideoListFragment.VIDEO_PROJECTION[1])))
                .setPositiveButton("Start Over", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing sets PAUSED false first, so the prepare listener will not seek
                        // back to the old spot.
                        clearPosition(fileName, videoPlayer);
                        videoPlayer.setVideoURI(videoUri);
                    }
                }).setNegativeButton("Resume", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // PAUSED stays true here, so the prepare listener seeks to the same saved position
                // again once the video is ready.
                savedPosition = prefs.getInt(fileName, 0);
                videoPlayer.setVideoURI(videoUri);
                seekAndStart(savedPosition, videoPlayer);
            }
        });
        alert.create().show();
    }

    /**
     * Moves the shared cursor to the index and plays that row; if the move fails, nothing changes.
     * currentVideoPath is updated as well, because sharing and details read it in list mode.
     */
    public void playNextAt(int index) {
        if (VideoListFragment.videoCursor.moveToPosition(index)) {
            Cursor cursor = VideoListFragment.videoCursor;
            VideoListFragment.currentVideoPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow(VideoListFragment.VIDEO_PROJECTION[1])));
            // The "_data" column is a plain file path. Uri.parse keeps it as a scheme-less URI
            // that VideoView and fileNameOf both accept.
            videoUri = Uri.parse(VideoListFragment.currentVideoPath);
            playVideo(videoUri);
        }
    }

    /**
     * Same as playNextAt; the two differ only in which button calls them.
     */
    public void playPreviousAt(int index) {
        if (VideoListFragment.videoCursor.moveToPosition(index)) {
            Cursor cursor = VideoListFragment.videoCursor;
            VideoListFragment.currentVideoPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow(VideoListFragment.VIDEO_PROJECTION[1])));
            videoUri = Uri.parse(VideoListFragment.currentVideoPath);
            playVideo(videoUri);
        }
    }

    /**
     * Classifies each drag once, on its first scroll event. A horizontal drag seeks; a vertical
     * drag changes the volume on the right half of the screen or the brightness on the left half.
     */
    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        private boolean horizontalScroll = false;
        private boolean rightHalf;
        private boolean firstScroll = false;

        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = false;

            // Marks the next scroll event as the first of a new gesture, so the direction and
            // screen half are decided afresh.
            firstScroll = true;
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            scrolling = false;
            if (toolbarVisible) {
                // Its own hide and show helpers act on the same toolbarVisible flag as the outer
                // hideToolbars and showToolbars, so the two pairs stay in step.
                hideControls();
            } else {
                showControls(hideDelay);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Consumes double taps without action, so they do not toggle the controls.
            scrolling = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrolling = true;

            // x and y are totals from the down point, not per-event deltas. Each adjustment
            // therefore works from the baseline captured when the gesture began.
            float startX = e1.getX(), startY = e1.getY();
            float x = startX - e2.getX();
            float y = startY - e2.getY();
            if (firstScroll) {
                // Ties count as horizontal.
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                rightHalf = !(e1.getX() <= getResources().getDisplayMetrics().widthPixels * 0.5f);

                firstScroll = false;
            }

            if (horizontalScroll) {
                // The fraction of the view width dragged: dragging right by half the width gives
                // +0.5.
                seekByGesture(-x / videoView.getWidth());
            } else {
                // Dragging up is positive because y is start minus current. For example, 300 px up
                // on a 1080 px view gives about 0.28.
                y = y / videoView.getHeight();

                if (rightHalf) {
                    adjustVolume(y);
                } else {
                    adjustBrightness(y);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Offsets the current position by per times the duration, clamped to 0 through the
         * duration. For example, with a 600,000 ms video at 100,000 ms and per 0.1, the target is
         * 160,000 and the label reads "+60s". Offsets under one second change nothing on screen.
         */
        private void seekByGesture(float per) {
            long pos = videoView.getCurrentPosition();
            long duration = videoView.getDuration();
            long incr = (long) (per * duration);

            seekTarget = pos + incr;

            if (seekTarget >= duration) {
                seekTarget = duration;
            } else if (seekTarget <= 0) {
                seekTarget = 0;
                // At the lower clamp the offset becomes minus the position, so the label shows the
                // actual jump back to 0.
                incr = -pos;
            }

            int showDelta = (int) incr / 1000;
            if (showDelta != 0) {
                if (timeSeekBar != null) {
                    if (duration > 0) {
                        long pos1 = 1000L * seekTarget / duration;
                        timeSeekBar.setProgress((int) pos1);
                    }
                    timeSeekBar.setSecondaryProgress(videoView.getBufferPercentage() * 10);
                }

                // Pausing freezes the current position, which keeps the baseline fixed for the
                // rest of the drag. Message 3 later seeks and restarts playback.
                videoView.pause();

                String text = showDelta > 0 ? ("+" + showDelta) : "" + showDelta;
                forwardText.setText(text + "s");
                currentTimeText.setText(ScreenUtils.formatTime(seekTarget));
                totalTimeText.setText(ScreenUtils.formatTime(duration));
            }
        }


        /**
         * Adds per times maxVolume to the volume captured at gesture start. For example, with max
         * 15, baseline 7 and per 0.3, the increment is 4, giving volume 11 and "73%". The result
         * is clamped to 0 through maxVolume, and 0 shows "off".
         */
        private void adjustVolume(float per) {
            if (startVolume == -1) {
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (startVolume < 0) {
                    startVolume = 0;
                }
            }

            hideControls();

            int incr = (int) (per * maxVolume);
            int volume = startVolume + incr;

            if (volume > maxVolume) {
                volume = maxVolume;
            } else if (volume < 0) {
                volume = 0;
            }

            // Flag 0 changes the volume without showing the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            int progress = (int) (volume * 1.0 / maxVolume * 100.0);
            String levelText = "" + progress + "%";
            if (progress == 0) {
                levelText = "off";
            }

            lightIcon.setImageResource(progress == 0 ? R.drawable.volumemute : R.drawable.vollumefullbtn);

            voiceLightText.setText(levelText);

            voiceLightLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }


        /**
         * A negative window brightness means the system setting applies, and it is treated as 0.5.
         * Each step sets baseline plus per, clamped to 0.01 through 1.0. For example, 0.5 + 0.28
         * gives "78%".
         */
        private void adjustBrightness(float per) {
            if (brightness < 0) {
                brightness = getWindow().getAttributes().screenBrightness;
                if (brightness <= 0) {
                    brightness = 0.5f;
                } else if (brightness < 0.01f) {
                    brightness = 0.01f;
                }
            }


            voiceLightLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            WindowManager.LayoutParams lpa = getWindow().getAttributes();
            lpa.screenBrightness = brightness + per;
            if (lpa.screenBrightness > 1.0f) {
                lpa.screenBrightness = 1.0f;
            } else if (lpa.screenBrightness < 0.01f) {
                lpa.screenBrightness = 0.01f;
            }


            // Truncates toward zero, so 0.789 shows "78%".
            String levelText = "" + (int) (lpa.screenBrightness * 100) + "%";
            voiceLightText.setText(levelText);

            lightIcon.setImageResource(R.drawable.lighticon);

            // The override applies only to this activity's window and ends when the window goes
            // away.
            getWindow().setAttributes(lpa);
        }

        public void hideControls() {
            if (toolbarVisible) {


                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                slideOutTop(toolbarLayout);
                slideOutBottom(toolsLayout);
                slideOutBottom(videoLayout);
                toolbarVisible = false;
            }
        }


        /**
         * Same as showToolbars but animated by this class's slide-in helpers; a delay of 0
         * disables the auto-hide.
         */
        public void showControls(int delay) {
            if (!toolbarVisible) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                slideInTop(toolbarLayout);
                slideInBottom(toolsLayout);
                slideInBottom(videoLayout);
                toolbarVisible = true;
                uiHandler.sendEmptyMessage(1);
                {
                    uiHandler.removeMessages(2);
                    if (delay != 0)
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2), delay);
                }
            }
        }

        /**
         * Slides a bottom panel up from 55 dp below (plus the status bar height on KitKat and
         * later) to its resting place over 400 ms.
         */
        public void slideInBottom(final View view) {

            ValueAnimator animator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animator = ValueAnimator.ofFloat(ScreenUtils.dpToPx(Activity_Video_View.this, 55) + ScreenUtils.getStatusBarHeight(Activity_Video_View.this), 0);
            } else {
                animator = ValueAnimator.ofFloat(ScreenUtils.dpToPx(Activity_Video_View.this, 55), 0);
            }
            animator.setTarget(view);
            animator.setDuration(400).start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setTranslationY((Float) animation.getAnimatedValue());
                }
            });
        }

        /**
         * Slides the top bar down from above the screen to its resting place over 500 ms.
         */
        public void slideInTop(final View view) {
            ValueAnimator animator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animator = ValueAnimator.ofFloat(-(ScreenUtils.dpToPx(Activity_Video_View.this, 55) + ScreenUtils.getStatusBarHeight(Activity_Video_View.this)), 0);
            } else {
                animator = ValueAnimator.ofFloat(-(ScreenUtils.dpToPx(Activity_Video_View.this, 55)), 0);
            }
            animator.setTarget(view);
            animator.setDuration(500).start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setTranslationY((Float) animation.getAnimatedValue());
                }
            });
        }
    }

    /**
     * Every other result, whatever its request code, is forwarded to backvidsrv with the start
     * action, the result code and the consent data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request 1003, the screen capture consent, starts no recording and closes
        // the activity.
        if (resultCode == RESULT_CANCELED && requestCode == 1003) {
            Toast.makeText(this, getString(R.string.screen_recording_permission_denied), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = new Intent(this, backvidsrv.class);
        intent.setAction(backvidsrv.ACTION_START);
        intent.putExtra("recorder_intent_data", data);
        intent.putExtra("recorder_intent_result", resultCode);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only switches to portrait and stays on this screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        // Setting this before super.onBackPressed lets onPause save the position and stop
        // playback.
        leavingToList = true;
        startActivity(new Intent(this, Activity_Video_List.class));
        super.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {
        // Each tap advances the mode: 1 stretches, 2 fits to the display, and the third applies
        // crop and resets to 0. The sequence is stretch, fit, crop, stretch.
        if (view.getId() == R.id.resize) {
            modeIndex++;
            if (modeIndex == 1) {
                resizeButton.setImageResource(R.drawable.fullscreenbtn);
                stretchVideo();
                Toast.makeText(this, "STRETCH", Toast.LENGTH_SHORT).show();
            } else if (modeIndex == 2) {
                resizeButton.setImageResource(R.drawable.screensize);
                fitVideoToScreen();
                Toast.makeText(this, "FIT TO SCREEN", Toast.LENGTH_SHORT).show();
            } else {
                resizeButton.setImageResource(R.drawable.cropbtn);
                cropVideo(videoView);
                Toast.makeText(this, "CROP", Toast.LENGTH_SHORT).show();
                modeIndex = 0;

            }
        } else if (view.getId() == R.id.unlock) {
            // Restores the panels the lock button set to GONE and swaps the unlock button back for
            // the level readout.
            toolsLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            toolbarLayout.setVisibility(View.VISIBLE);
            {

                unlockButton.setVisibility(View.GONE);
                lightIcon.setVisibility(View.VISIBLE);
                voiceLightText.setVisibility(View.VISIBLE);
            }

        } else if (view.getId() == R.id.back) {
            // Saves the position either way. Landscape only switches to portrait, while portrait
            // also closes the activity.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                savePosition(fileNameOf(videoUri), videoView);
            } else {
                savePosition(fileNameOf(videoUri), videoView);
                finish();
                return;
            }

        } else if (view.getId() == R.id.daynightbtn) {
            // When an interstitial may be shown, the toggle waits for it to complete; otherwise it
            // runs at once. dayNightIndex 1 is night, and the next tap returns to 0, day.
            if (InterstitialAds.canShowAd(this)) {
                InterstitialAds.getInstance().showAd(this, new InterstitialAds.AdCallback() {
                    @Override
                    public void onAdCompleted() {
                        dayNightIndex++;
                        if (dayNightIndex == 1) {
                            rootLayout.setBackgroundColor(getResources().getColor(R.color.night));
                            videoView.setBackgroundColor(getResources().getColor(R.color.day));
                            Toast.makeText(Activity_Video_View.this, "Night Mode", Toast.LENGTH_SHORT).show();
                        } else {
                            rootLayout.setBackgroundColor(getResources().getColor(R.color.day));
                            videoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            Toast.makeText(Activity_Video_View.this, "Day Mode", Toast.LENGTH_SHORT).show();
                            dayNightIndex = 0;
                        }
                    }
                });
            } else {
                dayNightIndex++;
                if (dayNightIndex == 1) {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.night));
                    videoView.setBackgroundColor(getResources().getColor(R.color.day));
                    Toast.makeText(this, "Night Mode", Toast.LENGTH_SHORT).show();
                } else {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.day));
                    videoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    Toast.makeText(this, "Day Mode", Toast.LENGTH_SHORT).show();
                    dayNightIndex = 0;
                }
            }

        } else if (view.getId() == R.id.shortscreen) {
            // The overlay takes over playback, the list opens beneath it, and this screen closes.
            showFloatingWindow();
            startActivity(new Intent(Activity_Video_View.this, Activity_Video_List.class));
            finish();

        } else {

            switch (view.getId()) {
                case R.id.backvid:
                    if (singleVideo) {
                        return;
                    }
                    // The index is decremented before playing; the first video has no previous one.
                    if (currentIndex > 0) {
                        savePosition(fileNameOf(videoUri), videoView);
                        currentIndex--;
                        playPreviousAt(currentIndex);
                    }
                    break;


                case R.id.lock:
                    // Hides all three control panels and the level readout, leaving only the
                    // unlock button visible. When allowed, this happens after an interstitial.
                    if (InterstitialAds.canShowAd(this)) {
                        InterstitialAds.getInstance().showAd(this, new InterstitialAds.AdCallback() {
                            @Override
                            public void onAdCompleted() {
                                toolsLayout.setVisibility(View.GONE);
                                videoLayout.setVisibility(View.GONE);
                                toolbarLayout.setVisibility(View.GONE);

                                {
                                    unlockButton.setVisibility(View.VISIBLE);
                                    lightIcon.setVisibility(View.GONE);
                                    voiceLightText.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        toolsLayout.setVisibility(View.GONE);
                        videoLayout.setVisibility(View.GONE);
                        toolbarLayout.setVisibility(View.GONE);

                        {
                            unlockButton.setVisibility(View.VISIBLE);
                            lightIcon.setVisibility(View.GONE);
                            voiceLightText.setVisibility(View.GONE);
                        }
                    }
                    break;

                case R.id.manubtn:
                    PopupMenu popupMenu = new PopupMenu(getApplicationContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.video_view_manu, popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int itemId = item.getItemId();
                            // Shares the file behind the current video. On Android 7 and later the
                            // URI comes from FileProvider, whose authority must match the package
                            // name plus ".provider".
                            if (itemId == R.id.share) {
                                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                                File file = new File(singleVideo ? videoUri.getPath() : VideoListFragment.currentVideoPath);
                                Uri shareUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    shareUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                                } else {
                                    shareUri = Uri.fromFile(file);
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(Intent.createChooser(intent, ""));
                                return true;
                            } else if (itemId == R.id.rename) {
                                String name = titleText.getText().toString();
                                String path = singleVideo ? videoUri.getPath() : VideoListFragment.currentVideoPath;
                                String size = Formatter.formatFileSize(Activity_Video_View.this, new File(path).length());
                                final AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Video_View.this);
                                LayoutInflater li = Activity_Video_View.this.getLayoutInflater();
                                View detailView = li.inflate(R.layout.detailsdialoge, null);
                                alert.setView(detailView);
                                nameText = detailView.findViewById(R.id.Name_video);
                                pathText = detailView.findViewById(R.id.Path_Detail);
                                sizeText = detailView.findViewById(R.id.Size_video);
                                pathText.setText("" + path);
                                nameText.setText("" + name);
                                sizeText.setText("" + size);
                                alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });
                                alert.create().show();
                                return true;
                            } else {
                                return true;
                            }
                        }
                    });
                    break;

                case R.id.nextvid:
                    if (singleVideo) {
                        return;
                    }
                    // The index is incremented before playing; the last video has no next one.
                    if (currentIndex < VideoListFragment.videoList.size() - 1)
                    {
                        savePosition(fileNameOf(videoUri), videoView);
                        currentIndex++;
                        playNextAt(currentIndex);
                    }

                    break;

                case R.id.recordbtn:
                    recordIndex++;
                    // The first tap asks for screen-capture consent unless backvidsrv is already
                    // running. The icon and toast change either way, and the actual start happens
                    // in onActivityResult.
                    if (recordIndex == 1) {
                        if (mediaProjection == null && !isServiceRunning(backvidsrv.class)) {
                            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1003);
                        } else if (isServiceRunning(backvidsrv.class)) {
                            Toast.makeText(Activity_Video_View.this, "Screen already recording", Toast.LENGTH_SHORT).show();
                        }
                        recordButton.setImageResource(R.drawable.startrecordbtn);
                        Toast.makeText(Activity_Video_View.this, "record start..", Toast.LENGTH_SHORT).show();
                    } else {
                        {
                            stopRecordingService();

                        }

                        recordButton.setImageResource(R.drawable.recordvidbtn);
                        Toast.makeText(Activity_Video_View.this, "record stop..", Toast.LENGTH_SHORT).show();
                        recordIndex = 0;
                    }
                    break;

                case R.id.rotet: {
                    toggleOrientation();
                    // Returns early, like the other branches, since nothing follows the switch.
                    return;
                }

                case R.id.screenshotbtn:
                    if (InterstitialAds.canShowAd(this)) {
                        InterstitialAds.getInstance().showAd(this, new InterstitialAds.AdCallback() {
                            @Override
                            public void onAdCompleted() {
                                takeScreenshot(getApplicationContext());
                            }
                        });
                    } else {
                        takeScreenshot(getApplicationContext());
                    }
                    break;

                case R.id.startpausebtn:
                    // The icon is refreshed right away instead of waiting for the next progress
                    // tick.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        updatePlayButton();
                    } else {
                        videoView.start();
                        updatePlayButton();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Leaving landscape re-applies fullscreen. Afterwards the root is resized to the new
        // screen size and the saved scale mode is reapplied.
        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        lp1.height = ScreenUtils.getScreenHeight(this);
        lp1.width = ScreenUtils.getScreenWidth(this);
        rootLayout.setLayoutParams(lp1);
        rotateButton.setImageResource(R.drawable.rotatebtn);
        applyScaleMode(scaleMode);

    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Sets up the overlay parameters, reads the launch intent, binds every control, sizes the
        // video view to the display and starts playback. The order matters: window features and
        // the orientation come before setContentView, and views are bound before playVideo uses
        // them.
        super.onCreate(bundle);
        isRunning = true;

        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        floatParams = new WindowManager.LayoutParams();
        // Android 8 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_SYSTEM_ALERT.
        floatParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        floatParams.format = PixelFormat.RGBA_8888;
        floatParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable and not touch modal, so touches outside the 800 by 450 px overlay pass to
        // whatever lies beneath.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatParams.width = 800;
        floatParams.height = 450;
        floatParams.x = 300;
        floatParams.y = 300;
        // Each instance creates its own overlay player. onDestroy releases it unless the overlay
        // took it over.
        floatingPlayer = new MediaPlayer();


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_video_view);


        floatingView = LayoutInflater.from(this).inflate(R.layout.shortview, null);


        // Defaults to row 0 when no "pos" extra is given.
        currentIndex = getIntent().getIntExtra("pos", 0);
        playbackHelper = new PlaybackHelper(this);
        playbackHelper.setCallbacks(this);
        videoLayout = findViewById(R.id.vidview);
        this.title = getIntent().getStringExtra("title");
        this.titleText = findViewById(R.id.title);


        // A data URI, or a blank path (null, empty, whitespace or the text "null"), means the
        // activity was opened with an external URI rather than from the list.
        if (getVideoUri() != null || isBlank(VideoListFragment.currentVideoPath)) {
            videoUri = getVideoUri();

            singleVideo = true;
            titleText.setText(fileNameOf(videoUri));
        } else {
            videoUri = Uri.parse(VideoListFragment.currentVideoPath);
            titleText.setText(title);
        }
        videoView = findViewById(R.id.player_video_view_hd);
        dayNightButton = findViewById(R.id.daynightbtn);
        dayNightButton.setOnClickListener(this);
        shortScreenButton = findViewById(R.id.shortscreen);
        shortScreenButton.setOnClickListener(this);
        recordButton = findViewById(R.id.recordbtn);
        recordButton.setOnClickListener(this);
        menuButton = findViewById(R.id.manubtn);
        menuButton.setOnClickListener(this);
        screenshotButton = findViewById(R.id.screenshotbtn);
        screenshotButton.setOnClickListener(this);
        resizeButton = findViewById(R.id.resize);
        resizeButton.setOnClickListener(this);
        lockButton = findViewById(R.id.lock);
        lockButton.setOnClickListener(this);
        previousButton = findViewById(R.id.backvid);
        previousButton.setOnClickListener(this);
        nextButton = findViewById(R.id.nextvid);
        nextButton.setOnClickListener(this);
        unlockButton = findViewById(R.id.unlock);
        unlockButton.setOnClickListener(this);
        toolbarLayout = findViewById(R.id.relative_toolbar_text);
        toolbarLayout.setOnClickListener(this);
        rootLayout = findViewById(R.id.rl_allview);
        loadingLayout = findViewById(R.id.relative_load_view);
        voiceLightLayout = findViewById(R.id.voice_light);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        rotateButton = findViewById(R.id.rotet);
        rotateButton.setOnClickListener(this);
        playPauseButton = findViewById(R.id.startpausebtn);
        playPauseButton.setOnClickListener(this);
        lightIcon = findViewById(R.id.img_voice_light);
        this.toolsLayout = findViewById(R.id.tools);

        DisplayMetrics dM = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dM);
        int width = dM.widthPixels;
        int height = dM.heightPixels;

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams2.width = width;
        layoutParams2.height = height;
        layoutParams2.leftMargin = 0;
        videoView.setLayoutParams(layoutParams2);
        tipText = findViewById(R.id.textview_tip);
        voiceLightText = findViewById(R.id.textview_voice_light);
        totalTimeText = findViewById(R.id.toataltime);
        currentTimeText = findViewById(R.id.curtime);
        forwardText = findViewById(R.id.forwardtext);
        timeSeekBar = findViewById(R.id.seekbartime);
        // A 1000-step scale, so progress is per mille of the duration in updateProgress,
        // onProgressChanged and seekByGesture.
        timeSeekBar.setMax(1000);
        timeSeekBar.setOnSeekBarChangeListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume gesture scales its fraction by this maximum.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(this, new GestureHandler());
        projectionManager = (MediaProjectionManager) getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
        if (isServiceRunning(backvidsrv.class)) {
            Log.d("SCREENRECORDER_LOG", "service is running");
        }


        rootLayout.setClickable(true);

        // Every touch goes to the gesture detector first. A finger lift it does not consume, such
        // as the end of a scroll, runs resetControlTimers.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    resetControlTimers();
                }
                return false;
            }
        });

        playVideo(videoUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A player handed to the floating window plays on; it is released when the window closes.
        isRunning = false;
        // A player handed to the floating window plays on; it is released when the window closes.
        if (!floatingPlayerShown) {
            floatingPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unless leaving for the list, or with the video view disabled, pausing keeps the player
        // untouched and saves nothing.
        if (!leavingToList && videoView.isEnabled()) {
            videoView.isPlaying();
            return;
        }
        // Saves first, because stopPlayback resets the position the save reads.
        savePosition(fileNameOf(videoUri), videoView);
        videoView.stopPlayback();
        videoView.resume();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks VideoView to resume with its current URI each time the activity returns to the
        // foreground.
        videoView.resume();
    }

    /**
     * Drags the overlay by adding each move's raw screen delta to the overlay's x and y. For
     * example, a finger move from (500, 400) to (520, 390) shifts the window by +20, −10. Raw
     * coordinates are used because the view itself moves under the finger. Returning true consumes
     * every touch on the view.
     */
    private class WindowDragListener implements View.OnTouchListener {

        private int lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) ev.getRawX();
                    lastY = (int) ev.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    int curX = (int) ev.getRawX();
                    int curY = (int) ev.getRawY();

                    int moveX = curX - lastX;
                    int moveY = curY - lastY;

                    lastX = curX;
                    lastY = curY;

                    floatParams.x += moveX;
                    floatParams.y += moveY;
                    windowManager.updateViewLayout(v, floatParams);
                    break;
            }
            return true;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. With a 120,000 ms duration, progress 250 maps to 30,000 ms.
        if (fromUser) {
            Log.d("sqqqq", "onProgressChanged");
            int target = (int) ((duration * progress) * 1.0 / 1000);
            videoView.seekTo(target);

            currentTimeText.setText(ScreenUtils.formatTime(target));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Mutes the music stream while dragging and sets seeking, which stops the progress loop.
        seeking = true;
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Unmutes, then schedules the auto-hide and restarts the progress loop stopped during the
        // drag.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        seeking = false;

        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2), hideDelay);
        uiHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlayerReleased() {

    }

    /**
     * Slides a bottom panel up into place over 400 ms; showToolbars uses it for the bottom panels.
     */
    public void showFloor(final View view) {
        ValueAnimator animator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator = ValueAnimator.ofFloat(ScreenUtils.dpToPx(this, 55) + ScreenUtils.getStatusBarHeight(this), 0);
        } else {
            animator = ValueAnimator.ofFloat(ScreenUtils.dpToPx(this, 55), 0);
        }
        animator.setTarget(view);
        animator.setDuration(400).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
    }

    /**
     * Slides the top bar down into place over 500 ms; showToolbars uses it for the toolbar.
     */
    public void showToolbar(final View view) {
        ValueAnimator animator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator = ValueAnimator.ofFloat(-(ScreenUtils.dpToPx(this, 55) + ScreenUtils.getStatusBarHeight(this)), 0);
        } else {
            animator = ValueAnimator.ofFloat(-(ScreenUtils.dpToPx(this, 55)), 0);
        }
        animator.setTarget(view);
        animator.setDuration(500).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
    }

    /**
     * Starts vidviewservics and closes this screen, but only when that service's own isRunning
     * flag is false.
     */
    public void startFloatingVideoService(View view) {
        if (!vidviewservics.isRunning) {
            Intent serviceIntent = new Intent(this, vidviewservics.class);
            this.startService(serviceIntent);
            finish();
        }
    }

    /**
     * Sizes the video view to a ratio. In requested landscape, the height is the screen height and
     * the width is derived by dividing first: 1080 gives 1920 for 16:9 and 1440 for 4:3.
     * Otherwise, the width is the screen width and the height is derived: 1080 gives 607 for 16:9.
     * Full mode keeps the current measured size, and a zero size, as before layout, changes
     * nothing.
     */
    public void applyScaleMode(int mode) {
        this.screenWidth = ScreenUtils.getScreenWidth(this);
        this.screenHeight = ScreenUtils.getScreenHeight(this);
        int height = 0;
        int width = 0;
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mode == RATIO_FULL) {
                width = videoView.getWidth();
                height = videoView.getHeight();
            } else if (mode == RATIO_4_3) {
                height = this.screenHeight;
                width = (height / 3) * 4;
            } else if (mode == RATIO_16_9) {
                height = this.screenHeight;
                width = (height / 9) * 16;
            }
            if (width > 0 && height > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.videoView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                this.videoView.setLayoutParams(layoutParams);
                return;
            }
            return;
        } else if (mode == RATIO_FULL) {
            width = videoView.getWidth();
            height = videoView.getHeight();
        } else if (mode == RATIO_4_3) {
            width = this.screenWidth;
            height = (width * 3) / 4;
        } else if (mode == RATIO_16_9) {
            width = this.screenWidth;
            height = (width * 9) / 16;
        }
        if (width > 0 && height > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.videoView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            this.videoView.setLayoutParams(layoutParams);
        }

    }

    /**
     * Data of the launching intent; null when the activity was opened from the list without a URI.
     */
    public Uri getVideoUri() {
        return getIntent().getData();
    }
}
