/*
 * Test support that readies a Robolectric device for the app and drives it to the video list.
 * setUpDevice registers the content providers, resets the app's statics and starts a config server
 * only while none is recorded. It then points the app at that server through the system property
 * that RetrofitClient reads. makeVideo adds files with MediaStore rows, launch answers the splash
 * screen's permission request, idleUntil and openNext wait for work and started screens, and
 * startApp chains these. Each test calls setUpDevice before the others.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys.Activity_Splash_Screen;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys.Activity_Video_List;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys.Activity_Video_View;

import configserver.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric as a phone does: providers, video files with their MediaStore
 * rows, the config server replacement, and the way from the launcher to the video list.
 */
public final class AppRunner {
    /**
     * Package name, used for the provider authorities and the launcher intent.
     */
    static final String PACKAGE = "com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021";
    /**
     * Kept between setUpDevice calls so the server starts once and its address stays valid.
     */
    private static String configServerUrl;

    /** A fresh device: the manifest's providers, the MediaStore stand-in and a config server. */
    public static Application setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // The providers are registered by hand: lifecycle-process for ProcessLifecycleOwner,
        // FileProvider with the manifest's meta-data for share URIs, and MediaProvider under
        // "media", the authority that MediaStore URIs use.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, PACKAGE + ".lifecycle-process");
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager().resolveContentProvider(PACKAGE + ".provider", PackageManager.GET_META_DATA));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A new process: the app's statics start as Android would start them.
        VideoListFragment.currentVideoPath = null;
        VideoListFragment.videoList.clear();
        Activity_Video_View.isRunning = false;
        // Empties FileProvider's static cache so path data from an earlier test is not reused.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        if (configServerUrl == null) {
            try {
                // The server is asked for port 0, and the port it actually got is read back from
                // its address.
                configServerUrl = "http://127.0.0.1:" + ConfigServer.start(0).getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // Set on every call because system properties live in the JVM and RetrofitClient reads
        // this one each time it builds a client.
        System.setProperty("appconfig.base_url", configServerUrl);
        // Prints each created activity's class name, so a run shows the screens in the order they
        // open.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                System.out.println("screen shown: " + activity.getClass().getSimpleName());
            }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        return app;
    }

    /** A small file on external storage and its MediaStore row. */
    public static File makeVideo(String name, long dateAdded) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is 1000 + dateAdded bytes long, so each video gets its own size; Holiday at
            // 1000 becomes 2000 bytes.
            out.write(new byte[(int) (1000 + dateAdded)]);
        }
        // Only name, path, a fixed 60,000 ms duration and date_added are filled; the tests give
        // date_added an order different from insertion.
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("_data", file.getAbsolutePath());
        values.put("duration", 60000);
        values.put("date_added", dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Runs the main looper, and lets other threads work, until done says so (10 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        // The condition is checked after each idle, so work posted during idle is seen; 500 rounds
        // of 20 ms sleeps cap the wait at about 10 s.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping lets work on other threads finish and post its results to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The next activity that from started of the given class, created and shown. */
    public static <T extends Activity> T openNext(Activity from, Class<T> type) {
        idleUntil(() -> find(from, type) != null);
        return Robolectric.buildActivity(type, find(from, type)).setup().get();
    }

    private static Intent find(Activity from, Class<?> type) {
        // Each intent examined is taken off the started-activity queue, and non-matching ones are
        // dropped.
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            // Intents without an explicit component never match.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The launcher activity of the manifest, its permission request answered with Allow. */
    public static Activity_Splash_Screen launch(Application app) {
        // Uses the manifest's launcher entry, so the test fails if no launcher activity is
        // declared.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        assertNotNull(launcher);
        Activity_Splash_Screen splash = Robolectric.buildActivity(Activity_Splash_Screen.class, launcher).setup().get();
        // The splash screen must have requested permissions during setup; exactly the permissions
        // it asked for are answered.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        System.out.println("permissions asked: " + String.join(", ", asked));
        // Granting in the shadow application makes later permission checks pass, while the
        // callback below delivers the answer to the activity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(1, asked, granted);
        // Moves the main looper clock on 4 s, so any splash work posted with a delay up to that
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return splash;
    }

    /** From the launcher to the video list, its grid filled from MediaStore. */
    public static Activity_Video_List startApp(int videos) {
        Application app = RuntimeEnvironment.getApplication();
        Activity_Video_List list = openNext(launch(app), Activity_Video_List.class);
        // The grid can fill after the activity is set up, so this waits until the adapter's count
        // equals videos; a different final count ends in a timeout.
        idleUntil(() -> VideoListFragment.videoAdapter != null && VideoListFragment.videoAdapter.getCount() == videos);
        return list;
    }
}
