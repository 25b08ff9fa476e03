/*
 * Shows the activity_confirm layout as its whole screen; no views are looked up and no listeners
 * or data are set.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;

public class Activity_confirm extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);



    }
}
