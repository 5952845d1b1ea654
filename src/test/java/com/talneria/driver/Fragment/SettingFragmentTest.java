/*
 * Tests the settings screen inside MainActivity. setUp signs in, marks a manual login and launches
 * the activity. It waits until f_u_url is stored and then swaps in a fresh SettingFragment with
 * commitNow. The tests cover the language dialog, logout through logoutAndWait, and the
 * switch-vehicle entry tied to multi_vehicle_module.
 */
package com.talneria.driver.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.Host;
import com.talneria.driver.R;
import com.talneria.driver.activity.MainActivity;
import com.talneria.driver.activity.SwitchVehicleActivity;
import com.talneria.driver.activity.WelcomeScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;
    private MainActivity activity;
    private View settings;

    @Before
    public void setUp() {
        backend = Host.backend();
        Host.signIn(backend, "dana@rides.example", "Dana");
        SharedHelper.putKey(app, "login_by", "manual");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Swapping in the settings fragment only after f_u_url is stored means the startup loading
        // that writes it has already finished.
        Host.waitFor(() -> !SharedHelper.getKey(app, "f_u_url").isEmpty());
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingFragment()).commitNow();
        settings = activity.getSupportFragmentManager().findFragmentById(R.id.content).requireView();
    }

    @Test
    public void languageChoiceIsStoredAndRestartsTheScreen() {
        settings.findViewById(R.id.tv_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.langList);
        // The dialog's list gets no layout pass on its own, and RecyclerView only makes row
        // holders after layout. Without these two calls, position 1 would have no holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(app.getResources().getStringArray(R.array.languagelist).length, list.getAdapter().getItemCount());
        // The second language row stores es and closes the dialog.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("es", SharedHelper.getKey(app, "language"));
        assertFalse(dialog.isShowing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Masking with both flags and comparing to both checks that NEW_TASK and CLEAR_TASK are
        // set, while any other flags are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Shared logout check: after the tap and the wait for loggedIn to become false, the welcome
     * screen is started, MainActivity is finishing and the stored email is cleared.
     */
    private void logoutAndWait() {
        settings.findViewById(R.id.tv_logout).performClick();
        Host.waitFor(() -> SharedHelper.getKey(app, "loggedIn").equals("false"));
        assertEquals(WelcomeScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("", SharedHelper.getKey(app, "email"));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensSignIn() {
        // Even with login_by set to google, logout must remove the session's token from the
        // backend's token map.
        SharedHelper.putKey(app, "login_by", "google");
        String token = SharedHelper.getKey(app, "access_token");
        logoutAndWait();
        assertFalse(backend.state().getAsJsonObject("tokens").has(token));
    }

    @Test
    public void logoutWithAnExpiredTokenRefreshesItAndRetries() {
        // After logout the stored token no longer matches the expired one and the backend holds no
        // tokens. So a new token was issued and was itself ended by the retried logout.
        backend.expireTokens();
        String expired = SharedHelper.getKey(app, "access_token");
        logoutAndWait();
        assertFalse(expired.equals(SharedHelper.getKey(app, "access_token")));
        assertTrue(backend.state().getAsJsonObject("tokens").entrySet().isEmpty());
    }

    @Test
    public void switchVehicleEntryShowsOnlyWithMultiVehicleModule() {
        // The entry starts visible under the module value set by sign-in, and a click opens
        // SwitchVehicleActivity.
        View entry = settings.findViewById(R.id.tv_switch_vehicle);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        assertEquals(SwitchVehicleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new fragment is created after the flag changes because the entry's visibility is
        // expected only from a freshly built settings view.
        SharedHelper.putKey(app, "multi_vehicle_module", "0");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingFragment()).commitNow();
        View hidden = activity.getSupportFragmentManager().findFragmentById(R.id.content).requireView()
                .findViewById(R.id.tv_switch_vehicle);
        assertEquals(View.GONE, hidden.getVisibility());
    }
}
