package com.talneria.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.talneria.driver.Helper.SharedHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StubBackend;

/**
 * What Android does when the app starts and Robolectric does not (it creates the content
 * providers that the manifest declares: Firebase's start-up and Picasso's context), the stand-in
 * backend, and waiting for its answers.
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

    /** Starts the app's host and the stand-in backend, reset to its seed. */
    public static StubBackend backend() {
        start();
        StubBackend backend = StubBackend.start();
        backend.reset();
        return backend;
    }

    /** Stores a signed-in driver, as the sign-in screen does, with a token from the stand-in. */
    public static void signIn(StubBackend backend, String email, String firstName) {
        Application app = RuntimeEnvironment.getApplication();
        SharedHelper.putKey(app, "access_token", backend.signIn(email));
        SharedHelper.putKey(app, "token_type", "Bearer");
        SharedHelper.putKey(app, "loggedIn", app.getString(R.string.True));
        SharedHelper.putKey(app, "first_name", firstName);
    }

    /**
     * Runs the main looper until the condition holds, as the app's answers arrive on it; its
     * clock moves on too, so that frames are drawn and views laid out.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with that id below the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The driver's latest answer to a ride request on the stand-in, or null. */
    public static JsonObject answer(StubBackend backend, int request) {
        for (JsonElement answer : backend.state().getAsJsonArray("answers")) {
            if (answer.getAsJsonObject().get("request_id").getAsInt() == request) {
                return answer.getAsJsonObject();
            }
        }
        return null;
    }

    /** A GET to the stand-in, as the driver with that token, returning the body. */
    public static String get(String url, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lays the list out, so that its rows exist, and returns how many it has. */
    public static int rows(RecyclerView list) {
        waitFor(() -> true);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getAdapter().getItemCount();
    }

    /** The last message shown: a Snackbar's text in the activity's window, else the last toast. */
    public static String message(Activity activity) {
        return message(activity.getWindow().getDecorView());
    }

    /** The last message shown: a Snackbar's text in the view's window, else the last toast. */
    public static String message(View view) {
        View text = view.getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (text instanceof TextView) {
            return ((TextView) text).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
