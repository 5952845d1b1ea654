package com.talneria.driver;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Holds the one Volley queue that every screen sends its requests through.
 */
public class DriverApplication extends Application {

    private static DriverApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized DriverApplication getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The queue is made on first use and then shared.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }

    /**
     * Returns the "message" of a 422 body, or an empty string when the body has none.
     */
    public static String trimMessage(String json) {
        try {
            return new JSONObject(json).optString("message");
        } catch (Exception e) {
            return "";
        }
    }
}
