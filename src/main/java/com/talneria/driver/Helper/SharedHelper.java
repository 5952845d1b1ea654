package com.talneria.driver.Helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store on SharedPreferences; every value is kept as a string.
 */
public class SharedHelper {

    private static final String PREFS = "Cache";

    public static void putKey(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "" for a key that was never stored.
     */
    public static String getKey(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
