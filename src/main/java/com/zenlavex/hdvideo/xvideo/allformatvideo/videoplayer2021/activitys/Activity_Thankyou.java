/*
 * Shows the static activity__thankyou layout; no views are looked up and no listeners or data are
 * set.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;

public class Activity_Thankyou extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__thankyou);

    }
}
