package com.talneria.driver;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * What Android does when the app starts and Robolectric does not: it creates the content
 * providers that the manifest declares (Firebase's start-up and Picasso's context).
 */
public final class Host {

    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            started = true;
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.talneria.driver.firebaseinitprovider");
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.talneria.driver.com.squareup.picasso");
    }
}
