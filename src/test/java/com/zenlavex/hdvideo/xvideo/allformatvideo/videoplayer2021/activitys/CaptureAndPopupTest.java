/*
 * Robolectric tests drive the player screen, opened from a one-video list, through four features:
 * screenshot saving, screen-recording consent and the recording service, an in-process popup
 * window, and a floating-window service. openPlayer prepares the device and video, allows
 * overlays, taps the first grid row and returns the started player. click drains the main looper
 * after each press, so posted dialogs, toasts and intents exist before the asserts. The tests
 * share state through static fields of Activity_Video_View (its window manager, the floating view
 * and its layout params) and through Robolectric's shadow registries for dialogs, toasts, media
 * frames and started services.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.AppRunner;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.proceess.backvidsrv;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.proceess.vidviewservics;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Jobs 7 to 9 (screenshot, screen recording, popup player) from the player opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class CaptureAndPopupTest {
    /**
     * Set by openPlayer. Its absolute path is the key under which frames, media info and retriever
     * failures are registered with the shadows.
     */
    private File video;

    /**
     * Overlay permission is granted before the list starts, so the player sees it allowed. Row 0
     * is clicked with a null view, and AppRunner.openNext builds the activity the list started.
     */
    private Activity_Video_View openPlayer() throws Exception {
        AppRunner.setUpDevice();
        video = AppRunner.makeVideo("Clip.mp4", 1000);
        ShadowSettings.setCanDrawOverlays(true);
        Activity_Video_List list = AppRunner.startApp(1);
        ((GridView) list.findViewById(R.id.vidgrid)).performItemClick(null, 0, 0);
        return AppRunner.openNext(list, Activity_Video_View.class);
    }

    /**
     * Idling after the click runs work posted to the main thread, such as dialog creation or
     * service starts, before the caller asserts.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whatever dialog is latest, so a press that shows no new dialog hands back the
     * previous one; the tests detect that with assertSame.
     */
    private static AlertDialog screenshot(Activity_Video_View player, int atMs) {
        ((VideoView) player.findViewById(R.id.player_video_view_hd)).seekTo(atMs);
        click(player.findViewById(R.id.screenshotbtn));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Lists the views added through the player's window manager, which tells whether the floating
     * view is attached.
     */
    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(Activity_Video_View.windowManager)).getViews();
    }

    @Test
    public void screenshotSavesTheFrameAtThePositionAsPng() throws Exception {
        Activity_Video_View player = openPlayer();
        // The retriever takes times in microseconds, so 2_000_000 matches the seek to 2000 ms
        // below; no frame is registered for any other time.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 2_000_000, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoPlayer/Screenshots");

        AlertDialog dialog = screenshot(player, 2000);
        // A preview width of 16 proves the dialog shows the registered 16 x 9 frame.
        assertEquals(16, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.screenshot)).getDrawable()).getBitmap().getWidth());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name is FF, four digits, five dash-separated two-digit groups, then .png.
        assertTrue(saved[0].getName().matches("FF\\d{4}(-\\d\\d){5}\\.png"));
        // Bytes 1 to 3 of every PNG file spell PNG, so this checks the encoding and not just the
        // extension.
        assertEquals("PNG", new String(Files.readAllBytes(saved[0].toPath()), 1, 3, "US-ASCII"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

        // CANCEL writes nothing; a folder that cannot be written is reported; no frame, no dialog.
        saved[0].delete();
        click(screenshot(player, 2000).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, folder.listFiles().length);
        // Replacing the folder with a plain file of the same name makes the next save fail.
        assertTrue(folder.delete() && folder.createNewFile());
        click(screenshot(player, 2000).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Save Screenshot Failed!", ShadowToast.getTextOfLatestToast());
        // At 3000 ms no frame exists, so the press must leave this same dialog as the latest.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(dialog, screenshot(player, 3000));
        click(screenshot(player, 2000).getButton(AlertDialog.BUTTON_NEGATIVE));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // From here on, any read of this source throws.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getAbsolutePath()), new IllegalArgumentException());
        assertSame(dialog, screenshot(player, 2000)); // an unreadable source: no crash, no dialog
    }

    @Test
    public void recordingAsksConsentStartsAndStopsTheService() throws Exception {
        Activity_Video_View player = openPlayer();
        ShadowActivity shadow = shadowOf(player);
        ShadowApplication app = shadowOf(player.getApplication());
        click(player.findViewById(R.id.resize));
        click(player.findViewById(R.id.recordbtn));
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        // 1003 is the request code the player uses to ask for screen-capture consent.
        assertEquals(1003, ask.requestCode);
        // The result data carries a marker action, so the test can find it again inside the
        // service's start intent.
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, new Intent("consent"));
        Intent start = app.getNextStartedService();
        assertEquals(backvidsrv.ACTION_START, start.getAction());
        assertEquals("consent", ((Intent) start.getParcelableExtra("recorder_intent_data")).getAction());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("recorder_intent_result", 0));

        // Robolectric's consent carries no projection token: the service goes to the foreground
        // as mediaProjection, gets no projection and stops itself.
        backvidsrv service = Robolectric.buildService(backvidsrv.class, start).create().startCommand(0, 1).get();
        // 32 is the platform's media-projection foreground service type.
        assertEquals(32, service.getForegroundServiceType());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A second press while recording sends ACTION_STOP instead of asking for consent again.
        click(player.findViewById(R.id.recordbtn));
        Intent stop = app.getNextStartedService();
        assertEquals(backvidsrv.ACTION_STOP, stop.getAction());
        service = Robolectric.buildService(backvidsrv.class, stop).create().startCommand(0, 2).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A third press asks again. Refusing it shows a toast, finishes the player and starts no
        // service.
        click(player.findViewById(R.id.recordbtn));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Screen recording permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        assertNull(app.getNextStartedService());
    }

    @Test
    public void popupPlaysInItsWindowMovesReturnsToFullScreenAndCloses() throws Exception {
        // Every media player created is collected. The last one belongs to the popup, so its state
        // shows whether the popup plays or was released.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        Activity_Video_View player = openPlayer();
        Intent fromList = player.getIntent();
        // Registers a 60000 ms duration with no preparation delay for the file the popup will
        // open.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player, Uri.parse(video.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With overlays denied, the popup button attaches no window.
        ShadowSettings.setCanDrawOverlays(false);
        click(player.findViewById(R.id.shortscreen));
        assertFalse(windows().contains(Activity_Video_View.floatingView));

        ShadowSettings.setCanDrawOverlays(true);
        // A fresh player is built from the same list intent, since the first one's popup attempt
        // was refused.
        ActivityController<Activity_Video_View> shown = Robolectric.buildActivity(Activity_Video_View.class, fromList).setup();
        click(shown.get().findViewById(R.id.shortscreen));
        shown.pause().stop().destroy(); // the window plays on
        View window = Activity_Video_View.floatingView;
        ShadowMediaPlayer popup = players.get(players.size() - 1);
        assertTrue(windows().contains(window));
        assertEquals(ShadowMediaPlayer.State.STARTED, popup.getState());
        // Dragging +50 in x and +30 in y from (400, 300) moves the window's layout params to (350,
        // 330).
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 450, 330, 0));
        assertEquals(350, Activity_Video_View.floatParams.x);
        assertEquals(330, Activity_Video_View.floatParams.y);

        // Full screen removes the window, releases its player and starts a player activity again.
        window.findViewById(R.id.fullscreenbtn).performClick();
        assertFalse(windows().contains(window));
        assertEquals(ShadowMediaPlayer.State.END, popup.getState());
        player = AppRunner.openNext(shown.get(), Activity_Video_View.class);

        click(player.findViewById(R.id.shortscreen));
        window = Activity_Video_View.floatingView;
        popup = players.get(players.size() - 1);
        Robolectric.buildActivity(Activity_Video_View.class, fromList).setup(); // another video opened meanwhile
        // The popup survives another player opening; close then removes it and releases its
        // player.
        assertTrue(windows().contains(window));
        window.findViewById(R.id.closebtn).performClick();
        assertFalse(windows().contains(window));
        assertEquals(ShadowMediaPlayer.State.END, popup.getState());
    }

    @Test
    public void floatingServiceShowsTheVideoUntilClosed() throws Exception {
        Activity_Video_View player = openPlayer();
        // The floating button finishes the player and starts the floating-window service.
        click(player.findViewById(R.id.floatingvideobtn));
        assertTrue(player.isFinishing());
        Intent started = shadowOf(player.getApplication()).getNextStartedService();
        ServiceController<vidviewservics> service = Robolectric.buildService(vidviewservics.class, started).create();
        assertTrue(vidviewservics.isRunning);
        View window = Activity_Video_View.floatingView;
        assertTrue(windows().contains(window));
        // The service's window plays the same file, given by its plain path.
        ShadowVideoView shown = shadowOf((VideoView) window.findViewById(R.id.video_display_surfaceview));
        assertEquals(video.getAbsolutePath(), shown.getVideoURIString());
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());

        Robolectric.buildActivity(Activity_Video_View.class, player.getIntent()).setup(); // another video opened meanwhile
        // Close makes the service stop itself. Once it is destroyed, its running flag is cleared
        // and the window is gone.
        click(window.findViewById(R.id.closebtn));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(vidviewservics.isRunning);
        assertFalse(windows().contains(window));
    }
}
