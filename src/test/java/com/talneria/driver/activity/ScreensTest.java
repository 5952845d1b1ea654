/*
 * Checks screens that work from stored SharedHelper keys and need no server answer.
 * ProfileActivity shows the stored name and email, and shows or hides its picture, gender and
 * gender-preference sections according to three flags. Four activities and five fragments hosted
 * in MainActivity are opened in a loop. For each one, the toolbar title is compared with its
 * string resource and the back button is pressed. Activities are expected to finish, while
 * fragments are expected to hand R.id.content back to a HomeFragment.
 */
package com.talneria.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talneria.driver.Fragment.EarningsFragment;
import com.talneria.driver.Fragment.HomeFragment;
import com.talneria.driver.Fragment.RideHistoryFragment;
import com.talneria.driver.Fragment.ScheduleRideFragment;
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

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Activities pass their decor view and fragments pass requireView(); both kinds of screen use
     * the same tv_title_toolbar id.
     */
    private static String title(View root) {
        return ((TextView) root.findViewById(R.id.tv_title_toolbar)).getText().toString();
    }

    /**
     * The flags are stored before the build because the profile reads them during setup(). "1"
     * shows a section and "0" hides it.
     */
    private ProfileActivity profile(String picMandatory, String gender, String prefEnabled) {
        SharedHelper.putKey(app, "driver_pic_mandatory", picMandatory);
        SharedHelper.putKey(app, "gender", gender);
        SharedHelper.putKey(app, "gender_pref_enabled", prefEnabled);
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @Test
    public void profileShowsTheStoredProfileAndItsSections() {
        SharedHelper.putKey(app, "first_name", "Dana");
        SharedHelper.putKey(app, "last_name", "Reyes");
        SharedHelper.putKey(app, "email", "dana@rides.example");
        SharedHelper.putKey(app, "gender_pref", "female");
        // All three flags are "1", so every section is shown. The stored gender_pref "female"
        // checks rb_female_pref and leaves it unclickable, so the profile shows the preference
        // without editing it.
        ProfileActivity shown = profile("1", "1", "1");
        assertEquals("Dana Reyes", ((TextView) shown.findViewById(R.id.tv_profile_name)).getText().toString());
        assertEquals("dana@rides.example", ((TextView) shown.findViewById(R.id.tv_profile_email)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.lay_profile_pic).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.profile_userimg).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.lay_user_gender).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.lay_gender_pref).getVisibility());
        RadioButton female = shown.findViewById(R.id.rb_female_pref);
        assertTrue(female.isChecked());
        assertFalse(female.isClickable());

        // This second build runs in the same test, so the name, email and gender_pref keys stored
        // above are still present; only the three flags change to "0".
        ProfileActivity hidden = profile("0", "0", "0");
        assertEquals(View.GONE, hidden.findViewById(R.id.lay_profile_pic).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.profile_userimg).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.lay_user_gender).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.lay_gender_pref).getVisibility());
    }

    @Test
    public void plainScreensOpenWithTheirTitlesAndBack() {
        // Each row pairs an activity class with the string resource expected in its toolbar.
        Object[][] screens = {
                {ManageCardActivity.class, R.string.manage_cards},
                {SubscriptionActivity.class, R.string.subscription},
                {UploadDocumentActivity.class, R.string.upload_document},
                {ProfileActivity.class, R.string.profile},
        };
        for (Object[] screen : screens) {
            // screen[0] is stored as a plain Object, so it must be cast to Class<Activity> before
            // buildActivity accepts it.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0]).setup().get();
            assertEquals(app.getString((Integer) screen[1]), title(activity.getWindow().getDecorView()));
            activity.findViewById(R.id.btn_back_toolbar).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void fragmentsOpenWithTheirTitlesAndBackGoesHome() {
        // loggedIn is stored before MainActivity is built, so its setup sees a signed-in driver.
        SharedHelper.putKey(app, "loggedIn", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] screens = {
                {new SummaryFragment(), R.string.summary}, {new EarningsFragment(), R.string.earnings},
                {new RideHistoryFragment(), R.string.your_trips}, {new ScheduleRideFragment(), R.string.schedule_ride},
                {new SupportFragment(), R.string.help},
        };
        for (Object[] screen : screens) {
            // commitNow attaches the fragment at once, so requireView() on the next line already
            // has a view.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.content, (Fragment) screen[0]).commitNow();
            View root = ((Fragment) screen[0]).requireView();
            assertEquals(app.getString((Integer) screen[1]), title(root));
            root.findViewById(R.id.btn_back_toolbar).performClick();
            // Going back home may not be immediate, so the check waits. Each later pass of the
            // loop replaces that HomeFragment with the next screen.
            Host.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        }
    }
}
