/*
 * Shows a full-screen splash, makes sure the storage and audio permissions are held, waits four
 * seconds, then may fetch a remote config before opening the video list. On API 23 and up,
 * checkAndRequestPermissions either returns true, so onCreate starts the wait itself, or asks the
 * user and returns false, leaving the start to onRequestPermissionsResult. launchAfterDelay posts
 * a Runnable on the shared handler. When InterstitialAds.canShowAd allows it, that Runnable calls
 * fetchAppConfig, which saves values through AdConfig before openHomeScreen; otherwise it opens
 * home at once.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.ApiService;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.AdConfig;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.InterstitialAds;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Activity_Splash_Screen extends AppCompatActivity {
    /**
     * Built with no Looper argument, so it uses the thread running the constructor (the main
     * thread) and delayed Runnables run there; onDestroy clears it to cancel what launchAfterDelay
     * posted.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both window calls come before setContentView, because requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);


        // Below API 23 permissions are granted at install, so the wait starts at once. Above that
        // it starts here only when all three permissions are already held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchAfterDelay();
        } else if (checkAndRequestPermissions()) {
            launchAfterDelay();

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {    // To Install apk file in unknow sources
            if (!getPackageManager().canRequestPackageInstalls()) {
                // Opens the per-app unknown-sources settings screen on top of the splash whatever
                // the permission outcome; the handler's timer keeps counting meanwhile.
                startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))));//------api26+---------//
            }
        }

    }

    /**
     * Returns true only when READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and RECORD_AUDIO are
     * all granted. Otherwise it requests just the missing ones under request code 1, which
     * onRequestPermissionsResult matches, and returns false; e.g. with only audio missing the
     * request array has one element.
     */
    private boolean checkAndRequestPermissions() {
        int readStoragePermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        int recordAudioPermission = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO");
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        List<String> listPermissionsNeeded = new ArrayList<>();
        // ---------------------Permission is not granted wise so finding it and then ask for permission from  user---------//

        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!listPermissionsNeeded.isEmpty()) {                //---------If list is not empty than ask for  permission of Granted------//
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The splash proceeds only when every requested permission is granted; a denial or an
        // empty result (cancelled dialog) finishes the activity.
        if (requestCode == 1) {
            // Seeding with length > 0 makes an empty result count as denied; each result is then
            // ANDed in, so {granted, denied, granted} gives false and the activity finishes.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                allGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                launchAfterDelay();

            } else {
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {     // Permission granted
                boolean b = getPackageManager().canRequestPackageInstalls();
            }

        }

    }


    /**
     * Each call posts one more Runnable 4000 ms out; the choice between fetching the config and
     * opening home is made only when it fires.
     */
    private void launchAfterDelay() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When this returns false the request is skipped and whatever AdConfig already
                // holds stays unchanged.
                if (InterstitialAds.canShowAd(Activity_Splash_Screen.this)) {

                    fetchAppConfig();


                } else {
                    openHomeScreen();
                }


            }
        }, 4000);
    }

    /** Leaving (Back, or a rotation that recreates the splash) cancels the pending wait. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Finishing here removes the splash from the back stack, so Back from home does not return to
     * it. A splash already destroyed (left, or recreated by a rotation) while the config request
     * was under way opens nothing.
     */
    public void openHomeScreen() {
        if (isDestroyed()) {
            return;
        }
        Intent intent = new Intent(Activity_Splash_Screen.this, Activity_Video_List.class);
        startActivity(intent);
        finish();

    }


    /**
     * enqueue returns at once and Retrofit delivers onResponse or onFailure later, on the main
     * thread by default on Android. That is why openHomeScreen checks isDestroyed first.
     */
    public void fetchAppConfig() {

        Call call = RetrofitClient.getClient().create(ApiService.class).getAppConfig("hdxvideo_player_api");
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int statusCode = response.code();
                if (response.isSuccessful()) {
                    try {
                        if (statusCode == 200) {
                            // The body is serialized back to JSON text with Gson and parsed again
                            // with org.json. On Android, getString returns a nested object as its
                            // JSON text, which the next step parses.
                            String json = new Gson().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            String dataJson = jsonObject.getString("data");

                            JSONObject dataObject = new JSONObject(dataJson);
                            // All seven keys are read before anything is saved, so one missing key
                            // throws JSONException and nothing is stored; the catch still opens
                            // home.
                            String admobId = dataObject.getString("Admob_Ads_Appli_ID");
                            String bannerId = dataObject.getString("Admob_Ads_Banner_ID");
                            String interstitialId = dataObject.getString("Admob_Ads_Interstitial_ID");
                            String nativeId = dataObject.getString("Admob_Ads_Native_ID");
                            String activeStatus = dataObject.getString("is_Active");
                            String newPkg = dataObject.getString("new_app_pkg");
                            String updateMsg = dataObject.getString("update_app_msg");

                            AdConfig.saveString(Activity_Splash_Screen.this, "ADMOB_APP_ID", admobId);
                            AdConfig.saveString(Activity_Splash_Screen.this, "BANNER", bannerId);
                            AdConfig.saveString(Activity_Splash_Screen.this, "INTERSTITIAL", interstitialId);
                            AdConfig.saveString(Activity_Splash_Screen.this, "ADMOB_NATIVE", nativeId);
                            AdConfig.saveString(Activity_Splash_Screen.this, "APPLICATION_IS_ACTIVE", activeStatus);
                            AdConfig.saveString(Activity_Splash_Screen.this, "APPLICATION_NEW_PACKAGE", newPkg);
                            AdConfig.saveString(Activity_Splash_Screen.this, "APPLICATION_UPDATE_MASSAGE", updateMsg);

                            openHomeScreen();
                        } else {
                            // A 2xx code other than 200, such as 204, skips parsing and opens home
                            // without saving.
                            openHomeScreen();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        openHomeScreen();

                    }
                } else {
                    openHomeScreen();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Network errors and conversion failures land here, so a failed request still
                // moves on from the splash.
                openHomeScreen();
            }
        });
    }
}
