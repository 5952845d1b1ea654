package com.talneria.driver.Fragment;

import com.talneria.driver.activity.MainActivity;

import org.robolectric.util.ReflectionHelpers;

/** Reads the location settings client that MainActivity.statusCheck builds. */
final class MainActivityAccess {
    static Object locationClient(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mGoogleApiClient");
    }
}
