package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys.Activity_Thankyou;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys.Activity_confirm;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 1, app-open ads. Robolectric keeps ProcessLifecycleOwner (a static) across the tests of a
 * sandbox; this class has its own, so the process comes to the foreground first here, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "appopenadtest.own.sandbox")
public class AppOpenAdTest {
    @Test
    public void appOpenAdLoadsOnFirstStartShowsOnTheNextThenLoadsAgain() throws Exception {
        Application app = AppRunner.setUpDevice();
        Object manager = null;
        // The last openmanger in the callback list is the one kept.
        for (Object callbacks : (List<?>) get(Application.class, app, "mActivityLifecycleCallbacks")) {
            manager = callbacks instanceof openmanger ? callbacks : manager;
        }
        assertNotNull("the Application creates openmanger", manager);

        // Starting and stopping one activity brings the process to the foreground and back, which
        // loads the first ad.
        Robolectric.buildActivity(Activity_confirm.class).setup().pause().stop();
        idleMainLooper(1, SECONDS); // loaded; the process goes to the background
        Object loaded = get(openmanger.class, manager, "appOpenAd");
        assertNotNull(loaded);
        // A second activity brings the process to the foreground again, where the loaded ad is
        // shown.
        Robolectric.buildActivity(Activity_Thankyou.class).setup();
        // Shown over it (a used ad is dropped only on dismissal, which the stand-in posts), next one loaded.
        assertNotNull(get(openmanger.class, manager, "appOpenAd"));
        // A different object shows that a new ad was loaded after the first was used.
        assertNotSame(loaded, get(openmanger.class, manager, "appOpenAd"));
    }

    /**
     * This reads a private field by reflection; the name must match the declared field.
     */
    private static Object get(Class<?> type, Object object, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
