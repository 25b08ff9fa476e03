package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app runs from its launcher to the video list, which lists the files made, newest
 * first. Run it alone to see the screens and the grid: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startReachesTheVideoListNewestFirst() throws Exception {
        AppRunner.setUpDevice();
        // Made out of date order, so the test checks that the list sorts by date_added.
        AppRunner.makeVideo("Holiday.mp4", 1000);
        AppRunner.makeVideo("Concert.mp4", 3000);
        AppRunner.makeVideo("Birthday.mp4", 2000);

        GridView grid = AppRunner.startApp(3).findViewById(R.id.vidgrid);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            // The row shows the name in the view with id Duration.
            String name = ((TextView) row.findViewById(R.id.Duration)).getText().toString();
            System.out.println("grid row " + i + ": " + name + ", " + ((TextView) row.findViewById(R.id.Size)).getText());
            names.add(name);
        }
        assertEquals(Arrays.asList("Concert.mp4", "Birthday.mp4", "Holiday.mp4"), names);
    }
}
