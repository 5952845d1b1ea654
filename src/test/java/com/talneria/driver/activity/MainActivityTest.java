/*
 * Checks MainActivity against the stub backend: the settings it stores, its drawer header and
 * menu, the screen each drawer item reaches, back handling, start-up side effects, sharing and
 * restart. Every test signs in a seeded driver first. open() then waits for f_u_url, which marks
 * the settings answer as stored. Fragment items are checked through the fragment in R.id.content,
 * and activity items through the next intent the shadow records.
 */
package com.talneria.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talneria.driver.Bean.Connect;
import com.talneria.driver.Fragment.EarningsFragment;
import com.talneria.driver.Fragment.HomeFragment;
import com.talneria.driver.Fragment.RideHistoryFragment;
import com.talneria.driver.Fragment.ScheduleRideFragment;
import com.talneria.driver.Fragment.SettingFragment;
import com.talneria.driver.Fragment.SummaryFragment;
import com.talneria.driver.Fragment.SupportFragment;
import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.Host;
import com.talneria.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the application the stored settings are read back from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    /**
     * Each test starts from the backend's seed with a driver already signed in, so open() only has
     * to wait for the settings.
     */
    @Before
    public void setUp() {
        backend = Host.backend();
        Host.signIn(backend, "dana@rides.example", "Dana");
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> !SharedHelper.getKey(app, "f_u_url").isEmpty());
        return activity;
    }

    /**
     * Returns the class of the next started intent: null when none was started, Intent.class for
     * one with no component, and otherwise the named class. Each call takes that intent off the
     * shadow's queue, so the next item starts clean.
     */
    private Class<?> started(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? Intent.class : loadClass(intent);
    }

    /**
     * A class name that cannot be loaded fails the test rather than returning null.
     */
    private static Class<?> loadClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Fetches a stand-in driver's profile as sign-in does, then opens the drawer, which reloads the header. */
    private int statusIcon(String email, String firstName) {
        Host.signIn(backend, email, firstName);
        MainActivity activity = open();
        // The stored email matching the requested driver marks the profile answer as stored.
        activity.getProfile();
        Host.waitFor(() -> SharedHelper.getKey(app, "email").equals(email));
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Opening without animation keeps it synchronous, so the status icon can be read straight
        // away; getCreatedFromResId gives the resource it came from.
        return shadowOf(((ImageView) activity.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerHeaderShowsTheStoredProfileAndOpensIt() {
        // last_name is stored before opening, so the header joins it to the first name stored at
        // sign-in.
        SharedHelper.putKey(app, "last_name", "Reyes");
        MainActivity activity = open();
        assertEquals("Dana Reyes", ((TextView) activity.findViewById(R.id.usernameTxt)).getText().toString());
        // no picture stored yet: the placeholder
        assertEquals(R.drawable.img_profile_placehodler,
                shadowOf(((ImageView) activity.findViewById(R.id.img_profile)).getDrawable()).getCreatedFromResId());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Clicking the header view must open the profile screen.
        nav.getHeaderView(0).performClick();
        assertEquals(ProfileActivity.class, started(activity));
    }

    @Test
    public void statusIconFollowsTheApprovalStatus() {
        // A new driver gets the newuser icon and an approved one the approved icon. The second
        // sign-in overwrites the first's stored keys within the same test.
        assertEquals(R.drawable.newuser, statusIcon("lena@rides.example", "Lena"));
        assertEquals(R.drawable.approved, statusIcon("dana@rides.example", "Dana"));
    }

    @Test
    public void serverSettingsAreStoredAndShowTheMenuItems() {
        MainActivity activity = open();
        // These are the backend's seeded settings: the link, the multi-vehicle flag and the SOS
        // number. With them, the subscription and scheduled-ride items are visible and appmaintain
        // reads 0.
        assertEquals("https://rides.example/get-a-ride", SharedHelper.getKey(app, "f_u_url"));
        assertEquals("1", SharedHelper.getKey(app, "multi_vehicle_module"));
        assertEquals("911", SharedHelper.getKey(app, "sos"));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_subscription).isVisible());
        assertTrue(menu.findItem(R.id.nav_schedule_ride).isVisible());
        assertEquals("0", SharedHelper.getKey(app, "appmaintain"));
    }

    @Test
    public void maintenanceStopsReadingTheSettingsAndShowsTheDialog() {
        // Changing the backend's settings before the activity is built makes its first settings
        // answer report maintenance.
        backend.state().getAsJsonObject("settings").addProperty("appmaintain", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> SharedHelper.getKey(app, "appmaintain").equals("1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The maintenance dialog is not cancelable, so back cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        // appmaintain comes first, so nothing after it is stored
        assertEquals("", SharedHelper.getKey(app, "f_u_url"));
    }

    @Test
    public void everyDrawerItemReachesItsScreen() {
        MainActivity activity = open();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each row pairs a menu id with the fragment or activity it should reach. The home item is
        // an activity here: it starts MainActivity again rather than swapping a fragment.
        Object[][] items = {
                {R.id.nav_summary, SummaryFragment.class}, {R.id.nav_earnings, EarningsFragment.class},
                {R.id.nav_yourtrips, RideHistoryFragment.class}, {R.id.nav_settings, SettingFragment.class},
                {R.id.nav_schedule_ride, ScheduleRideFragment.class}, {R.id.nav_help, SupportFragment.class},
                {R.id.nav_cards, ManageCardActivity.class}, {R.id.nav_doc, DocumentActivity.class},
                {R.id.nav_notification, NotifActivity.class}, {R.id.nav_wallets, WalletActivity.class},
                {R.id.nav_subscription, SubscriptionActivity.class}, {R.id.nav_home, MainActivity.class},
        };
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            // An always-true condition just idles the main looper, so the fragment transaction
            // commits before the content is read.
            Host.waitFor(() -> true);
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            // A fragment class is compared with what sits in R.id.content, and any other class
            // with the next started activity.
            Class<?> reached = Fragment.class.isAssignableFrom((Class<?>) item[1]) ? shown.getClass() : started(activity);
            assertEquals(item[1], reached);
        }
        // get_a_ride opens the stored link as a view intent, and the drive_link view does the
        // same.
        nav.getMenu().performIdentifierAction(R.id.get_a_ride, 0);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://rides.example/get-a-ride", browser.getDataString());
        activity.findViewById(R.id.drive_link).performClick();
        assertEquals("https://rides.example/get-a-ride", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoStoredUrlTheLinksOpenNothing() {
        // Without f_u_url, open() would never return, so this test builds the activity itself and
        // waits on sos instead.
        backend.state().getAsJsonObject("settings").remove("f_u_url");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> !SharedHelper.getKey(app, "sos").isEmpty());
        // With activity checking on, an intent that no activity resolves would throw. The
        // assertion then checks that neither link started anything.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.drive_link).performClick();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.get_a_ride, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesTheDrawerThenReturnsHome() {
        MainActivity activity = open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_summary, 0);
        drawer.openDrawer(GravityCompat.START, false);
        // the first back only closes the drawer (closing animates, which Robolectric doesn't draw)
        activity.onBackPressed();
        Host.waitFor(() -> true);
        // Back with the drawer open leaves SummaryFragment in place.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SummaryFragment);
        // The drawer is closed by hand, without animation, so the second back goes past the
        // drawer. It must return to HomeFragment and reset navItemIndex to 0.
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        assertEquals(0, activity.navItemIndex);
    }

    @Test
    public void startUpAsksAutoStartOnceClearsNotificationsAndReportsConnectionChanges() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted before opening must be gone afterwards, so start-up clears
        // existing notifications.
        manager.notify(7, new NotificationCompat.Builder(app, "driver").setSmallIcon(R.drawable.ic_notif).build());
        open();
        assertEquals(0, shadowOf(manager).size());
        // A non-empty autoStart value in MyPREFERENCES shows that the auto-start question was
        // recorded.
        assertFalse(app.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).getString("autoStart", "").isEmpty());
        // Toasts are reset first, so an earlier toast can't satisfy the check.
        ShadowToast.reset();
        // Flipping Connect's flag, whatever its current value, must make the activity show the
        // Changed toast.
        Connect.setMyBoolean(!Connect.getMyBoolean());
        assertEquals("Changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreenAndRefresh() {
        MainActivity activity = open();
        // The shared text is the link followed by -via and the app name.
        activity.navigateToShareScreen("https://rides.example/get-a-ride");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://rides.example/get-a-ride -via " + app.getString(R.string.app_name),
                share.getStringExtra(Intent.EXTRA_TEXT));
        // refreshView must start MainActivity again and finish the current one.
        activity.refreshView();
        assertEquals(MainActivity.class, started(activity));
        assertTrue(activity.isFinishing());
    }
}
