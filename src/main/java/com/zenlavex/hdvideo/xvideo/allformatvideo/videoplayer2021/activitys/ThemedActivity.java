/*
 * Base activity that applies a light or dark card style from the saved theme mode right after
 * super.onCreate, so a subclass's later setContentView inflates with it.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.ThemePreferences;

public class ThemedActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();

    }

    /**
     * Mode 0 or 1 (anything up to 1) picks the light style and 2 the dark one. A value above 2
     * sets no style, leaving the manifest theme. Both branches also let the window draw the system
     * bar backgrounds on API 21 and up.
     */
    private void applyTheme(){

        if (ThemePreferences.getThemeMode(getApplicationContext()) <= 1) {

            setTheme(R.style.CardView_Light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            }
        } else if (ThemePreferences.getThemeMode(getApplicationContext()) == 2) {
            setTheme(R.style.CardView_Dark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            }
        }
    }
}
