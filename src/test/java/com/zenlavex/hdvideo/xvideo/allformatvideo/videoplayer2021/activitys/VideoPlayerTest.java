/*
 * Robolectric tests cover the player screen: playback buttons and touch gestures, stepping through
 * the list, the resume prompt backed by the "LastVideoContinue" preferences, single-file mode from
 * a VIEW intent, reloads after completion and errors, and resize, day/night and rotation. Each
 * test starts from the three videos made in device(). tap opens a list row's player, while outside
 * opens a file as another app would. touch replays a drag as a down event, a midpoint move, the
 * end move and a lift 2 s later, so gesture code sees one continuous stroke. Saved positions are
 * read back from the preferences after the activity is left or destroyed.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.AppRunner;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.VideoListFragment;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player (job 6), opened by a tap in the list or by another app's VIEW intent. The host's
 * VideoView has no player: the test calls its listeners as one would.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Indexed by grid row: files[0] is Concert.mp4, files[1] Birthday.mp4 and files[2]
     * Holiday.mp4, which differs from the order they are made in.
     */
    private final File[] files = new File[3]; // in list order

    @Before
    public void device() throws Exception {
        AppRunner.setUpDevice();
        files[2] = AppRunner.makeVideo("Holiday.mp4", 1000);
        files[0] = AppRunner.makeVideo("Concert.mp4", 3000);
        files[1] = AppRunner.makeVideo("Birthday.mp4", 2000);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static ActivityController<Activity_Video_View> tap(Activity_Video_List list, int row) {
        GridView grid = list.findViewById(R.id.vidgrid);
        // The row's view is built through the adapter, so the click listener gets a real view.
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        // peek waits without taking the intent; getNextStartedActivity then takes it to build the
        // player.
        AppRunner.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(Activity_Video_View.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    private static Activity_Video_View outside(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/mp4");
        return Robolectric.buildActivity(Activity_Video_View.class, view).setup().get(); // single-video mode
    }

    private static VideoView video(Activity_Video_View p) {
        return p.findViewById(R.id.player_video_view_hd);
    }

    private static String text(Object screen, int id) {
        // Works for dialogs and activities alike, since only the findViewById owner differs.
        Object v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static int image(Activity_Video_View p, int id) {
        // Gives the resource id the button's drawable was created from, which tells play from
        // pause and one resize mode from another.
        return shadowOf(((ImageView) p.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity_Video_View p, int id) {
        p.findViewById(id).performClick();
    }

    private static int visibility(Activity_Video_View p, int id) {
        return p.findViewById(id).getVisibility();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running anything that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Down at (x0, y0), moved to (x1, y1), lifted 2 s later. */
    private static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Positions are stored under the file name, next to a "PAUSED" flag.
     */
    private static SharedPreferences saved(Context c) {
        return c.getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
    }

    private void assertPlays(Activity_Video_View p, int row) {
        assertEquals(files[row].getName(), text(p, R.id.title));
        // In list mode the VideoView holds the plain file path.
        assertEquals(files[row].getPath(), shadowOf(video(p)).getVideoURIString());
    }

    private static Dialog menu(Activity_Video_View p, int item) {
        click(p, R.id.manubtn);
        // Runs the item as if it were chosen from the popup menu opened above.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        return ShadowDialog.getLatestDialog();
    }

    private void assertMenuActsOn(Activity_Video_View p, File file) {
        menu(p, R.id.share);
        // Share opens a chooser. The wrapped send intent carries the FileProvider content URI
        // whose authority is the package name plus ".provider".
        Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // chooser
        assertEquals(FileProvider.getUriForFile(p, p.getPackageName() + ".provider", file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The rename item shows a details dialog with the name, path and platform-formatted size.
        Dialog details = menu(p, R.id.rename);
        assertEquals(file.getName(), text(details, R.id.Name_video));
        assertEquals(file.getPath(), text(details, R.id.Path_Detail));
        assertEquals(Formatter.formatFileSize(p, file.length()), text(details, R.id.Size_video));
    }

    @Test
    public void gesturesAndButtonsControlPlayback() {
        Activity_Video_View p = tap(AppRunner.startApp(3), 1).get();
        assertPlays(p, 1);
        VideoView v = video(p);
        // 120000 ms (2 min) is the base for every seek below.
        shadowOf(v).setDuration(120000);
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(v, "mOnInfoListener");
        // Fires the rendering-start info event by reflection, as a real player would once frames
        // appear.
        info.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);

        // Play shows the pause icon; a second press pauses and shows the play icon again.
        click(p, R.id.startpausebtn);
        assertTrue(v.isPlaying());
        assertEquals(R.drawable.pausebtn, image(p, R.id.startpausebtn));
        click(p, R.id.startpausebtn);
        assertFalse(v.isPlaying());
        assertEquals(R.drawable.playvideobtn, image(p, R.id.startpausebtn));

        View bar = p.findViewById(R.id.seekbartime);
        // A tap at the middle of the seek bar seeks to half of 120000, which is 60000.
        touch(bar, bar.getWidth() / 2f, 12, bar.getWidth() / 2f, 12);
        assertEquals(60000, v.getCurrentPosition());

        // A tenth of the width to the right: +12 s of 2 min, seeked on lift.
        View screen = p.findViewById(R.id.rl_allview);
        // From 60000, adding 12000 gives 72000 once the lift's seek has run. Playback is held
        // during the drag and resumes after it.
        touch(screen, 100, 235, 132, 235);
        assertEquals("+12s", text(p, R.id.forwardtext));
        assertFalse(v.isPlaying());
        idle(10);
        assertEquals(72000, v.getCurrentPosition());
        assertTrue(v.isPlaying());

        // A quarter of the height up: right half volume, left half brightness.
        AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
        touch(screen, 250, 300, 250, 182.5f);
        // On the right half the stroke sets volume 3, shown as 20%; the overlay hides 600 ms
        // later.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("20%", text(p, R.id.textview_voice_light));
        assertEquals(View.VISIBLE, visibility(p, R.id.voice_light));
        idle(600);
        assertEquals(View.GONE, visibility(p, R.id.voice_light));
        // The same stroke on the left half sets the window's brightness to 0.75 and the label to
        // 75%.
        touch(screen, 50, 300, 50, 182.5f);
        assertEquals(0.75f, p.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("75%", text(p, R.id.textview_voice_light));

        View top = p.findViewById(R.id.relative_toolbar_text); // slid out of sight
        // Pass 0 only waits, so the toolbar hides by itself. Each later tap toggles it, so it is
        // visible only after tap 1.
        for (int tap = 0; tap < 3; tap++) {
            if (tap > 0) {
                touch(screen, 160, 235, 160, 235);
            }
            idle(600);
            assertEquals(tap == 1, top.getTranslationY() == 0);
        }

        // The lock press shows the interstitial first. Once it is dismissed, the tools hide and
        // the unlock button shows.
        click(p, R.id.lock);
        idle(10); // the interstitial is shown and dismissed first
        assertEquals(View.GONE, visibility(p, R.id.tools));
        assertEquals(View.VISIBLE, visibility(p, R.id.unlock));
        click(p, R.id.unlock);
        assertEquals(View.VISIBLE, visibility(p, R.id.tools));
        assertEquals(View.GONE, visibility(p, R.id.unlock));
    }

    @Test
    public void nextAndPreviousWalkTheListAndTheMenuFollows() {
        // Back on the first row and next on the last row do nothing. The menu then acts on the
        // file now playing, not the one tapped.
        Activity_Video_View p = tap(AppRunner.startApp(3), 0).get();
        click(p, R.id.backvid); // none before the first
        assertPlays(p, 0);
        click(p, R.id.nextvid);
        assertPlays(p, 1);
        click(p, R.id.nextvid);
        click(p, R.id.nextvid); // none after the last
        assertPlays(p, 2);
        click(p, R.id.backvid);
        assertPlays(p, 1);
        assertMenuActsOn(p, files[1]);
    }

    @Test
    public void leavingSavesThePositionAndReopeningOffersResume() {
        Activity_Video_List list = AppRunner.startApp(3);
        // Run 0 plays Birthday.mp4 with no prompt and saves 0:30. Run 1 answers Resume and expects
        // 30000. Run 2 answers Start Over, expects 0, and returns.
        for (int run = 0; run < 3; run++) {
            ActivityController<Activity_Video_View> c = tap(list, 1);
            Activity_Video_View p = c.get();
            VideoView v = video(p);
            if (run > 0) {
                AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
                // The prompt is titled with the file name.
                assertEquals("Birthday.mp4", shadowOf(ask).getTitle());
                ask.getButton(run == 1 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick(); // Resume, Start Over
                idle(10);
                // The prompt's choice takes effect when the video is prepared.
                shadowOf(v).getOnPreparedListener().onPrepared(new MediaPlayer());
                assertEquals(files[1].getPath(), shadowOf(v).getVideoURIString());
                assertEquals(run == 1 ? 30000 : 0, v.getCurrentPosition());
                if (run == 2) {
                    // Starting over stores PAUSED as false.
                    assertFalse(saved(p).getBoolean("PAUSED", true));
                    return;
                }
            }
            v.seekTo(30000); // played up to 0:30
            p.onBackPressed(); // in landscape back turns to portrait
            assertEquals(SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
            assertFalse(p.isFinishing());
            // The second back press finishes; the saved position, keyed by file name, is read
            // after the activity is destroyed.
            p.onBackPressed();
            assertTrue(p.isFinishing());
            c.pause().stop().destroy();
            assertEquals(30000, saved(p).getInt("Birthday.mp4", 0));
            // Returns to the list the player starts, and waits for its adapter to hold all three
            // videos before the next tap.
            list = AppRunner.openNext(p, Activity_Video_List.class);
            AppRunner.idleUntil(() -> VideoListFragment.videoAdapter.getCount() == 3);
        }
    }

    @Test
    public void outsideUriPlaysThatFileAloneFromTheStart() {
        // 50000 is stored for Birthday.mp4, which single-file mode must ignore.
        saved(RuntimeEnvironment.getApplication()).edit().putInt("Birthday.mp4", 50000).apply();
        ActivityController<Activity_Video_View> c = tap(AppRunner.startApp(3), 0);
        Activity_Video_View p = c.get();
        video(p).seekTo(30000);
        click(p, R.id.back); // in landscape: portrait, position saved
        assertEquals(30000, saved(p).getInt("Concert.mp4", 0));
        assertFalse(p.isFinishing());
        video(p).seekTo(40000);
        // The second back press saves again, now 40000, and finishes.
        click(p, R.id.back);
        assertEquals(40000, saved(p).getInt("Concert.mp4", 0));
        assertTrue(p.isFinishing());
        c.pause().stop().destroy();

        Activity_Video_View s = outside(files[1]);
        ShadowVideoView v = shadowOf(video(s));
        v.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(0, video(s).getCurrentPosition());
        click(s, R.id.nextvid);
        click(s, R.id.backvid);
        assertEquals("Birthday.mp4", text(s, R.id.title));
        assertEquals(Uri.fromFile(files[1]).toString(), v.getVideoURIString());
        assertMenuActsOn(s, files[1]);
    }

    @Test
    public void completionReloadsAndErrorsRetrySixTimesThenClose() {
        Activity_Video_View p = tap(AppRunner.startApp(3), 0).get();
        ShadowVideoView v = shadowOf(video(p));
        video(p).seekTo(30000);
        click(p, R.id.back); // portrait, 0:30 saved
        // Completion reloads the video, shows the load view and holds it stopped at the start; the
        // saved position is reset to 0.
        v.getOnCompletionListener().onCompletion(new MediaPlayer());
        v.getOnPreparedListener().onPrepared(new MediaPlayer()); // reloaded: waits at the start
        assertEquals(View.VISIBLE, visibility(p, R.id.relative_load_view));
        assertEquals(ShadowVideoView.STOP, v.getCurrentVideoState());
        assertEquals(0, saved(p).getInt("Concert.mp4", -1));
        for (int i = 0; i < 6; i++) { // errors reload the video
            // Six errors in a row each leave the same path loaded and stopped with no dialog. The
            // seventh shows the error dialog, whose OK finishes the player.
            video(p).start();
            v.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertEquals(ShadowVideoView.STOP, v.getCurrentVideoState());
            assertEquals(files[0].getPath(), v.getVideoURIString());
            assertNull(ShadowDialog.getLatestDialog());
        }
        v.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("error.....", shadowOf(error).getMessage());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(p.isFinishing());
    }

    @Test
    public void resizeDayNightAndRotate() {
        // With no active network, no ads interrupt the button presses.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // no ads
        Activity_Video_View p = outside(files[0]);
        VideoView v = video(p);
        String[] toasts = {"STRETCH", "FIT TO SCREEN", "CROP"};
        int[] images = {R.drawable.fullscreenbtn, R.drawable.screensize, R.drawable.cropbtn};
        // Each press moves one step through stretch, fit and crop. Only fit sets a fixed width of
        // 320; the others use -2, which is WRAP_CONTENT.
        for (int i = 0; i < 3; i++) {
            click(p, R.id.resize);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(images[i], image(p, R.id.resize));
            assertEquals(i == 1 ? 320 : -2, v.getLayoutParams().width);
        }
        // The fourth press returns to stretch, yet day/night still begins with Night Mode, so its
        // count is separate.
        click(p, R.id.resize); // day/night keeps its own count after a resize
        click(p, R.id.daynightbtn);
        assertEquals("Night Mode", ShadowToast.getTextOfLatestToast());
        // Night sets the VideoView background to R.color.day; day sets it transparent.
        assertEquals(p.getColor(R.color.day), ((ColorDrawable) v.getBackground()).getColor());
        click(p, R.id.daynightbtn);
        assertEquals("Day Mode", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) v.getBackground()).getColor());

        // The player opens in landscape, and each rotate press flips the requested orientation.
        for (int o : new int[] {SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_LANDSCAPE}) {
            assertEquals(o, p.getRequestedOrientation());
            click(p, R.id.rotet);
        }
    }
}
