/*
 * Builds Retrofit clients for Api and caches one per base URL in a static map, so repeat lookups
 * reuse the same client. getInstance with no argument uses the built-in base URL, and getApi
 * exposes the generated Api.
 */
package com.talneria.driver.API;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client per base URL, with Gson for the bodies.
 */
public class RetrofitClient {

    private static final String BASE_URL = "https://rideapp.example/";
    private static final Map<String, RetrofitClient> clients = new HashMap<>();
    private final Api api;

    private RetrofitClient(String baseUrl) {
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Api.class);
    }

    public static RetrofitClient getInstance() {
        return getInstance(BASE_URL);
    }

    /**
     * Synchronized so two threads asking for a new URL at once cannot both build and store a
     * client; the map is read and written only here.
     */
    public static synchronized RetrofitClient getInstance(String baseUrl) {
        RetrofitClient client = clients.get(baseUrl);
        if (client == null) {
            client = new RetrofitClient(baseUrl);
            clients.put(baseUrl, client);
        }
        return client;
    }

    public Api getApi() {
        return api;
    }
}
