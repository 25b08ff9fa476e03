/*
 * Robolectric tests cover the splash screen's permission request, its four-second wait, the
 * app-config fetch saved into the "ad_config" preferences, and the move to the video list. They
 * also cover interstitial callbacks, the saved theme mode, and the confirm and thank-you layouts.
 * The config server's address comes from the appconfig.base_url and configserver.dir system
 * properties; the failure test points these at a closed port, an empty folder and a broken copy of
 * the stub file. The helpers start an activity fully, advance the clock and wait for the home
 * intent, and read the saved config.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.*;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.AppRunner;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.AdConfig;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.InterstitialAds;

import java.net.ServerSocket;
import java.nio.file.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Jobs 1, 10 and 11: splash, app config, interstitials, theme, confirm and thank-you screens. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdsThemeTest {
    @Test
    public void splashAsksMissingPermissionsWaitsFourSecondsSavesConfigAndOpensHome() {
        Application app = AppRunner.setUpDevice();
        // READ is already granted, so only the other two permissions are asked for.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        Activity_Splash_Screen splash = start(Activity_Splash_Screen.class);
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        // The splash also opens the unknown-app-sources settings page for this package.
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        splash.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        // 3999 ms is one short of the wait; home then advances the last millisecond.
        idleMainLooper(3999, MILLISECONDS);
        assertFalse(opened(splash));
        home(splash, 1);
        // These are the stub server's values; the two empty strings are stored as empty values,
        // not left out.
        assertEquals(Map.of("ADMOB_APP_ID", "app-ad-id", "BANNER", "banner-ad-unit", "INTERSTITIAL", "interstitial-ad-unit",
                "ADMOB_NATIVE", "native-ad-unit", "APPLICATION_IS_ACTIVE", "true", "APPLICATION_NEW_PACKAGE", "",
                "APPLICATION_UPDATE_MASSAGE", ""), saved(app));
    }

    @Test
    public void deniedPermissionOrLeavingFinishesSplashAndFailedConfigSavesNothingButOpensHome() throws Exception {
        Application app = AppRunner.setUpDevice();
        // The first result is a denial; the second is an empty result, as when the request is
        // interrupted. Either one finishes the splash, and home never opens.
        for (int[] result : new int[][] {{PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED}, {}}) {
            Activity_Splash_Screen splash = start(Activity_Splash_Screen.class);
            splash.onRequestPermissionsResult(1, shadowOf(splash).getLastRequestedPermission().requestedPermissions, result);
            assertTrue(splash.isFinishing());
            idleMainLooper(5000, MILLISECONDS);
            assertFalse(opened(splash));
        }
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        String url = System.getProperty("appconfig.base_url");
        // Binding port 0 gets a free port. Closing it leaves the URL pointing at a port where
        // nothing listens.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("appconfig.base_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        Activity_Splash_Screen granted = start(Activity_Splash_Screen.class);
        assertNull(shadowOf(granted).getLastRequestedPermission()); // all granted: none asked
        home(granted, 4000); // server down
        System.setProperty("appconfig.base_url", url);
        // An empty folder makes the server answer 404 for the config file.
        Path dir = Files.createTempDirectory("config");
        System.setProperty("configserver.dir", dir.toString());
        try {
            home(start(Activity_Splash_Screen.class), 4000); // 404
            // A copy of the stub with the update_app_msg key renamed, so the response lacks a
            // required key.
            Files.writeString(dir.resolve("hdxvideo_player_api.json"),
                    Files.readString(Paths.get("stubs/configserver/hdxvideo_player_api.json")).replace("update_app_msg", "x"));
            home(start(Activity_Splash_Screen.class), 4000); // last key missing
        } finally {
            System.clearProperty("configserver.dir");
        }
        // None of the three failures saved anything, yet each still reached home.
        assertEquals(Map.of(), saved(app));

        int[] calls = {0};
        // With no stored id, the callback runs at once and exactly once.
        InterstitialAds.getInstance().showAd(start(Activity_confirm.class), () -> calls[0]++); // no ad unit id
        assertEquals(1, calls[0]);

        // The splash is left after the wait while the request runs. The config is still saved when
        // the reply arrives, but home is not opened.
        ActivityController<Activity_Splash_Screen> left = Robolectric.buildActivity(Activity_Splash_Screen.class).setup();
        idleMainLooper(4000, MILLISECONDS); // the config request is under way
        left.get().onBackPressed();
        left.pause().stop().destroy();
        AppRunner.idleUntil(() -> !saved(app).isEmpty());
        assertFalse(opened(left.get()));
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // home at once
        // This time the splash skips the fetch, and destroying it during the wait keeps home from
        // ever opening.
        left = Robolectric.buildActivity(Activity_Splash_Screen.class).setup();
        left.get().onBackPressed(); // during the wait, as a rotation also destroys it
        left.pause().stop().destroy();
        idleMainLooper(5000, MILLISECONDS);
        assertFalse(opened(left.get()));
    }

    @Test
    public void interstitialWithStoredIdRunsCallbackOnceAfterDismissal() {
        AdConfig.saveString(AppRunner.setUpDevice(), "INTERSTITIAL", "interstitial-ad-unit");
        Activity activity = start(Activity_confirm.class);
        // Lets the activity's posted start-up work run before an ad is asked for.
        idleMainLooper();
        int[] calls = {0};
        InterstitialAds.getInstance().showAd(activity, () -> calls[0]++);
        assertEquals(0, calls[0]);
        runMainLooperOneTask(); // loaded and shown, dismissal pending
        assertEquals(0, calls[0]);
        // Dismissal runs the callback exactly once.
        idleMainLooper();
        assertEquals(1, calls[0]);
    }

    @Test
    public void savedThemeModeGivesCardViewStyleAndVideoListReadsIt() {
        Application app = AppRunner.setUpDevice();
        // Mode 2 is the dark one; modes 1 and 0 both give the light card style.
        int[] modes = {2, 1, 0};
        for (int i = 0; i < modes.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.prefs_theme_key), modes[i]).commit();
            TypedValue value = new TypedValue();
            // With resolveRefs false, a reference is not followed, so value.data holds the color
            // resource id compared below.
            assertTrue(start(Activity_Video_List.class).getTheme().resolveAttribute(R.attr.cardBackgroundColor, value, false));
            assertEquals(modes[i] == 2 ? R.color.cardview_dark_background : R.color.cardview_light_background, value.data);
            // The list's static isDarkTheme flag is true only for mode 2.
            assertEquals(modes[i] == 2, Activity_Video_List.isDarkTheme);
        }
    }

    @Test
    public void confirmAndThankYouShowTheirLayouts() {
        AppRunner.setUpDevice();
        assertEquals("Confirm", text(start(Activity_confirm.class)));
        assertEquals("Thank you", text(start(Activity_Thankyou.class)));
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String text(Activity activity) {
        // Reads the text of the content view's first child.
        return ((TextView) ((ViewGroup) shadowOf(activity).getContentView()).getChildAt(0)).getText().toString();
    }

    /** After delayMs the splash's fetch ends, in any outcome, in the home screen. */
    private static void home(Activity splash, long delayMs) {
        idleMainLooper(delayMs, MILLISECONDS);
        AppRunner.idleUntil(() -> opened(splash));
        assertTrue(splash.isFinishing());
    }

    /**
     * Drains the splash's queue of started activities, so a second call finds nothing and returns
     * false.
     */
    private static boolean opened(Activity splash) {
        ComponentName home = new ComponentName(splash, Activity_Video_List.class);
        for (Intent i = shadowOf(splash).getNextStartedActivity(); i != null; i = shadowOf(splash).getNextStartedActivity()) {
            if (home.equals(i.getComponent())) {
                return true;
            }
        }
        return false;
    }

    /** What AdConfig holds. */
    private static Map<String, ?> saved(Application app) {
        return app.getSharedPreferences("ad_config", 0).getAll();
    }
}
