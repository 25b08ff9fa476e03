package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app-config server's API: the ad ids and app state stored for an app name.
 */
public interface ApiService {
    /**
     * The reply is a plain Object, so callers read its fields by name.
     */
    @GET("api/appconfig")
    Call<Object> getAppConfig(@Query("app_name") String appName);
}
