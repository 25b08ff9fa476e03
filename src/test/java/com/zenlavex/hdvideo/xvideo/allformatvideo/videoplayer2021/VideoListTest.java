/*
 * Runs the app from launch to the video list with three MediaStore rows, one of them without its
 * file, and checks what the list shows and does. Each test calls start first: it sets up a device,
 * can cut the network, makes the videos and runs the app to the list. The helpers then read rows
 * through the adapter, type into the toolbar search, pick item-menu entries and wait for started
 * activities. The tests cover order and sizes, thumbnail and banner, the offline path, search, the
 * details, share and delete items, and opening the player after the overlay check and the ad.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.request.Request;
import com.google.android.gms.ads.AdView;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys.Activity_Video_List;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys.Activity_Video_View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 5: the video list, search, the item menu and opening a video. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * Set by start for each test.
     */
    private Application app;
    private Activity_Video_List list;
    private GridView grid;
    private File holiday;

    /** Holiday (oldest), Concert, and a newest row whose file is gone; the app run to the list. */
    private void start(boolean network) throws Exception {
        app = AppRunner.setUpDevice();
        // No active network: the test expecting this then sees no banner and no waiting
        // interstitial.
        if (!network) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        holiday = AppRunner.makeVideo("Holiday.mp4", 1000);
        AppRunner.makeVideo("Concert.mp4", 2000);
        // Gone.mp4 keeps its MediaStore row but loses its file, so startApp(2) expects the list to
        // leave out rows whose file is missing.
        AppRunner.makeVideo("Gone.mp4", 3000).delete();
        list = AppRunner.startApp(2);
        grid = list.findViewById(R.id.vidgrid);
    }

    /**
     * Builds a new row view for index i from the adapter rather than reading a grid child; row 0
     * is the newest.
     */
    private View row(int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // In these rows the view with id Duration holds the file name.
            names.add(text(row(i).findViewById(R.id.Duration)));
        }
        return names;
    }

    private void search(String query) {
        // Uses the activity's static toolbar; the search item is expanded first, as a user's tap
        // would do, and submitting the query runs the filter.
        MenuItem item = Activity_Video_List.searchToolbar.getMenu().findItem(R.id.action_search_find);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    private void pick(int row, int menuId) {
        // Clicks the row's more button, then calls the newest popup's listener directly with the
        // chosen item, as a tap on that item would.
        row(row).findViewById(R.id.moremanubtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuId));
    }

    private Intent started() {
        // peek leaves the intent queued while waiting; only once it exists is it taken off the
        // queue.
        AppRunner.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void listShowsExistingVideosNewestFirstWithThumbnailSizeAndBanner() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: no image in these files
        start(true);
        assertEquals(Arrays.asList("Concert.mp4", "Holiday.mp4"), names());
        // Concert has 3000 bytes: 3000 / 1024 = 2.93, shown as 2.9 KB; Holiday's 2000 bytes give
        // 1.95, shown as 2.0 KB.
        assertEquals("Size: 2.9 KB", text(row(0).findViewById(R.id.Size)));
        // Row 1 is read from an actual grid child, so its thumbnail is the one Glide really
        // loaded.
        View shown = grid.getChildAt(1);
        assertEquals("Size: 2.0 KB", text(shown.findViewById(R.id.Size)));
        // No frame in these files: Glide's request fails and its error drawable is shown.
        AppRunner.idleUntil(() -> {
            ImageView thumb = grid.getChildAt(1).findViewById(R.id.imagevid);
            Request load = (Request) thumb.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            // A failed request is neither running nor complete; sameAs compares the pixels with
            // the icontransfer drawable, not just the drawable type.
            return !load.isRunning() && !load.isComplete() && ((BitmapDrawable) thumb.getDrawable()).getBitmap()
                    .sameAs(((BitmapDrawable) list.getDrawable(R.drawable.icontransfer)).getBitmap());
        });
        ViewGroup banner = list.findViewById(R.id.adViewRel);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Back from the player, a new list: each video once while it reloads.
        ActivityController<Activity_Video_List> again = Robolectric.buildActivity(Activity_Video_List.class).create();
        // -1 shows the callback never ran.
        int[] rows = {-1};
        again.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                rows[0] = VideoListFragment.videoAdapter.getCount();
            }
        }, false);
        again.start();
        // A count of 4 would mean the static list kept the first activity's rows and got them a
        // second time.
        assertEquals(2, rows[0]);
    }

    @Test
    public void withoutNetworkNoBannerAndATapOpensAtOnce() throws Exception {
        start(false);
        assertEquals(View.GONE, list.findViewById(R.id.adViewRel).getVisibility());
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed and no network, a tap starts the player at once; pos 0 is Concert,
        // the newest.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("Concert.mp4", open.getStringExtra("title"));
        assertEquals(0, open.getIntExtra("pos", -1));
        // The list finishes itself when it opens the player.
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndClearingShowsAll() throws Exception {
        start(true);
        search("HOLI");
        assertEquals(Arrays.asList("Holiday.mp4"), names());
        // This text appears only when a search finds nothing and hides again on any match.
        TextView none = list.findViewById(R.id.textview_Serach);
        assertEquals(View.GONE, none.getVisibility());
        search("xyz");
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, none.getVisibility());
        // An empty query brings back both rows in their newest-first order.
        search("");
        assertEquals(Arrays.asList("Concert.mp4", "Holiday.mp4"), names());
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void itemMenuShowsDetailsSharesAndDeletes() throws Exception {
        start(true);
        // Filtering first makes Holiday row 0, so the menu picks act on it, while the full list
        // has it at index 1.
        search("holi");
        // The menu item with id rename opens the details dialog.
        pick(0, R.id.rename);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Holiday.mp4", text(details.findViewById(R.id.Name_video)));
        assertEquals(holiday.getAbsolutePath(), text(details.findViewById(R.id.Path_Detail)));
        // The details size uses 1000-byte units, unlike the rows' 1024: 2000 bytes read as 2.00
        // kB.
        assertEquals("2.00 kB", text(details.findViewById(R.id.Size_video)));
        assertEquals("Done", details.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        pick(0, R.id.share);
        // Sharing goes through a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AppRunner.PACKAGE + ".provider", shared.getAuthority());
        // The stream is a FileProvider content URI, and reading it returns Holiday's 1000 + 1000 =
        // 2000 bytes from makeVideo.
        assertEquals(1000 + 1000, app.getContentResolver().openInputStream(shared).readAllBytes().length);

        pick(0, R.id.delete);
        assertEquals("Delete Succesfully...", ShadowToast.getTextOfLatestToast());
        // The list shrinks only after the toast, so the test waits for the row to disappear.
        AppRunner.idleUntil(() -> names().equals(Arrays.asList("Concert.mp4")));
        assertFalse(holiday.exists());
        // The delete removes both the file and its MediaStore row.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_display_name=?", new String[] {"Holiday.mp4"}, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void tapOpensOverlaySettingsOrThePlayerWithTheTappedVideoAfterTheAd() throws Exception {
        start(true);
        search("holi");
        // Without the overlay permission, a tap opens the overlay settings for this package and
        // neither starts the player nor finishes the list.
        ShadowSettings.setCanDrawOverlays(false);
        grid.performItemClick(null, 0, 0);
        Intent settings = started();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        assertEquals("package:" + AppRunner.PACKAGE, settings.getDataString());
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(list.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        grid.performItemClick(null, 0, 0);
        // Right after the tap nothing has started; the player intent comes only once the
        // interstitial's callback runs.
        assertNull(shadowOf(list).peekNextStartedActivity()); // the interstitial comes first
        Intent open = started();
        assertEquals(Activity_Video_View.class.getName(), open.getComponent().getClassName());
        assertEquals(holiday.getAbsolutePath(), open.getStringExtra("videoFilePath"));
        // pos 1 is Holiday's place in the full newest-first list, though it was row 0 of the
        // filtered grid.
        assertEquals(1, open.getIntExtra("pos", -1));
        assertEquals("Holiday.mp4", open.getStringExtra("title"));
        assertTrue(list.isFinishing());

        ActivityController<Activity_Video_View> player = Robolectric.buildActivity(Activity_Video_View.class, open).setup();
        // The player sets isRunning while it is alive and clears it when destroyed.
        assertTrue(Activity_Video_View.isRunning);
        player.pause().stop().destroy();
        assertFalse(Activity_Video_View.isRunning);
    }
}
