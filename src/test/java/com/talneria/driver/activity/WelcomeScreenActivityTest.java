/*
 * Robolectric tests of WelcomeScreenActivity, the launcher and sign-in screen, against a
 * StubBackend. setUp builds the screen with no one signed in. A second launcher built after a
 * sign-in is expected to go straight to MainActivity. The signIn() helper fills the user and
 * password fields and presses login without waiting. The tests check the stored session and
 * profile after an email or phone login, the server's message for wrong credentials, local
 * refusals before any request, and the password visibility toggle.
 */
package com.talneria.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;
import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.Host;
import com.talneria.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;
    private WelcomeScreenActivity activity;

    @Before
    public void setUp() {
        backend = Host.backend();
        activity = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
    }

    @Test
    public void launcherOpensMainForADriverStoredAsLoggedIn() {
        // The activity built in setUp had no session, so it starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Host.signIn(backend, "dana@rides.example", "Dana");
        WelcomeScreenActivity launcher = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Once signed in, the launcher opens MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.nav_view));
    }

    private void signIn(String user, String password) {
        ((EditText) activity.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signInWithEmailStoresTheSessionAndProfileThenOpensMain() {
        // A device token is stored before login, since the login form may send it.
        SharedHelper.putKey(app, "device_token", "device-1");
        signIn("dana@rides.example", "dana1234");
        // oauth/token finds the driver by email, ignoring case, and compares the password. It then
        // returns an access token of type Bearer and a refresh token.
        Host.waitFor(() -> SharedHelper.getKey(app, "loggedIn").equals("true"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the main screen may open before the profile arrives
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // profile returns the driver's fields with wallet_balance rounded half up to two decimals,
        // giving "250.00".
        Host.waitFor(() -> SharedHelper.getKey(app, "first_name").equals("Dana"));
        assertEquals("Bearer", SharedHelper.getKey(app, "token_type"));
        assertEquals("manual", SharedHelper.getKey(app, "login_by"));
        assertEquals("true", SharedHelper.getKey(app, "loggedIn"));
        assertEquals("250.00", SharedHelper.getKey(app, "wallet_balance"));
        assertEquals("https://rides.example/storage/provider/dana_avatar.jpg", SharedHelper.getKey(app, "picture"));
        // The stored access token must be a key in the server's tokens map, which shows it came
        // from this login.
        assertTrue(backend.state().getAsJsonObject("tokens").has(SharedHelper.getKey(app, "access_token")));
    }

    @Test
    public void phoneChipSwitchesTheFieldAndSignsInByMobile() {
        // The phone chip shows the country picker and changes the field's hint to a phone number.
        activity.findViewById(R.id.chip_phone).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mcpp).getVisibility());
        assertEquals(app.getString(R.string.phone_number), ((EditText) activity.findViewById(R.id.et_user_name)).getHint());
        ((CountryCodePicker) activity.findViewById(R.id.mcpp)).setCountryForPhoneCode(1);
        // The server matches a mobile login either on the number alone or on country_code plus
        // number against the driver's stored mobile.
        signIn("5550101", "omar1234");
        Host.waitFor(() -> SharedHelper.getKey(app, "first_name").equals("Omar"));

        // Switching back to email hides the country picker again.
        activity.findViewById(R.id.chip_email).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.mcpp).getVisibility());
    }

    @Test
    public void wrongCredentialsShowTheServerMessageAndStay() {
        // The server answers 422 with this message. The screen must show it, store no access token
        // and start no activity.
        signIn("dana@rides.example", "wrong");
        Host.waitFor(() -> "These credentials do not match our records.".equals(Host.message(activity)));
        assertEquals("", SharedHelper.getKey(app, "access_token"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndBadEmailsAreRefusedBeforeAnyCall() {
        // An empty user name and an address without a full domain ("dana@rides") are both refused
        // locally. The tokens map stays empty because any login the server accepts would add a
        // token.
        signIn("", "dana1234");
        assertEquals(app.getString(R.string.str_field_empty), Host.message(activity));
        signIn("dana@rides", "dana1234");
        assertEquals(app.getString(R.string.enter_valid_email), Host.message(activity));
        assertTrue(backend.state().getAsJsonObject("tokens").entrySet().isEmpty());
    }

    @Test
    public void passwordToggleShowsAndHidesThePassword() {
        EditText password = activity.findViewById(R.id.et_password);
        View toggle = activity.findViewById(R.id.show_pass_btn);
        // The password transformation is set first so that the first click starts from a known
        // state.
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        toggle.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        toggle.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
