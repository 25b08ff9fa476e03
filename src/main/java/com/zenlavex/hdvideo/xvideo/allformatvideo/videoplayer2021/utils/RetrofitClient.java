package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the app-config server; its base URL is the system property "appconfig.base_url",
 * by default the config server on this machine.
 */
public class RetrofitClient {
    public static Retrofit getClient() {
        // A new Retrofit is built on every call, so a property set later, as the tests do, takes
        // effect. Retrofit needs the base URL to end in "/".
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("appconfig.base_url", "http://localhost:8089/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
