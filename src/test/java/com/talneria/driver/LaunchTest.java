package com.talneria.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.activity.MainActivity;
import com.talneria.driver.activity.WelcomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSignInForLoggedOutDriver() {
        WelcomeScreenActivity activity = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.btn_login));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launcherOpensMainForLoggedInDriver() {
        Application app = RuntimeEnvironment.getApplication();
        Host.start();
        SharedHelper.putKey(app, "loggedIn", app.getString(R.string.True));
        SharedHelper.putKey(app, "picture", "https://rideapp.example/storage/driver.png");
        WelcomeScreenActivity activity = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.nav_view));
    }
}
