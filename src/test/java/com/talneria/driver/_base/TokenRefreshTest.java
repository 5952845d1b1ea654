/*
 * Checks what the base classes do when the stub backend rejects a token: a refresh that succeeds
 * stores a new token, and one that is refused signs the driver out. Each test starts signed in as
 * a seeded driver. It then breaks the token, either by expiring every token on the backend or by
 * storing one the backend doesn't know. Sign-out shows as loggedIn becoming false, with the
 * launcher as the next started activity.
 */
package com.talneria.driver._base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.Host;
import com.talneria.driver.activity.MainActivity;
import com.talneria.driver.activity.NotifActivity;
import com.talneria.driver.activity.WelcomeScreenActivity;
import com.talneria.driver.price_negot_module.CustomerOfferHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubBackend;

/** The refresh-and-replay of BaseActivity, BaseFragment and BaseApiHelper, and their sign-out. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
        Host.signIn(backend, "dana@rides.example", "Dana");
    }

    /**
     * The flag is awaited before the started intent is read, since sign-out follows a network
     * answer on the main looper. The flags are masked, so NEW_TASK and CLEAR_TASK must both be
     * set, while any other flags are ignored.
     */
    private void assertSignedOut(Activity activity) {
        Host.waitFor(() -> SharedHelper.getKey(app, "loggedIn").equals("false"));
        Intent begin = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeScreenActivity.class.getName(), begin.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                begin.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void activityRefreshStoresTheNewTokenThenSignsOutWhenRefused() {
        // Expired tokens make the activity's first call fail, so a changed access_token shows that
        // the refresh went through. token_type must still read Bearer afterwards.
        backend.expireTokens();
        String expired = SharedHelper.getKey(app, "access_token");
        NotifActivity activity = Robolectric.buildActivity(NotifActivity.class).setup().get();
        Host.waitFor(() -> !SharedHelper.getKey(app, "access_token").equals(expired));
        assertEquals("Bearer", SharedHelper.getKey(app, "token_type"));

        // With an unknown token the refresh itself is refused and must end in sign-out.
        // refreshAccessToken is called directly, with an empty JSON object.
        SharedHelper.putKey(app, "access_token", "unknown");
        activity.refreshAccessToken(new JSONObject());
        assertSignedOut(activity);
    }

    @Test
    public void fragmentRefreshSignsOutWhenRefused() {
        // Both keys are stored before the activity is built, so its first requests already carry
        // the unknown token.
        SharedHelper.putKey(app, "negotiation_module", "1");
        SharedHelper.putKey(app, "access_token", "unknown");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSignedOut(activity);
    }

    @Test
    public void helperRefreshSignsOutWhenRefused() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedHelper.putKey(app, "access_token", "unknown");
        // The helper gets a null second argument and an offer on request 101; its request goes out
        // with the unknown token.
        new CustomerOfferHelper(activity, null).onOfferClick(new JSONObject().put("request_id", "101").put("offer_price", "12"));
        Host.waitFor(() -> SharedHelper.getKey(app, "loggedIn").equals("false"));
        assertEquals(WelcomeScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startActivityWithNoHistoryClearsTheTask() {
        NotifActivity activity = Robolectric.buildActivity(NotifActivity.class).setup().get();
        activity.startActivityWithNoHistory(activity, MainActivity.class);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Only these three flags are compared; other flags on the intent don't affect the result.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, intent.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }
}
