/*
 * Checks two BaseFragment handlers that toggle layout visibility. show() launches MainActivity and
 * swaps the given fragment into its content container. Each test then calls a handler and reads
 * the visibility of the views it controls.
 */
package com.talneria.driver.Fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.Host;
import com.talneria.driver.R;
import com.talneria.driver.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private BaseFragment show(BaseFragment fragment) {
        Host.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow runs the transaction before returning, so requireView works right after show()
        // returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        return fragment;
    }

    private static int visibility(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id).getVisibility();
    }

    /**
     * The cases run in pairs: a note with luxury shows the layout, no note with extra_seat hides
     * it, a note with extra_seat shows it, and a note with economy hides it. So the layout needs
     * both a note and one of the two categories.
     */
    @Test
    public void specialNoteShowsOnlyForANoteOnLuxuryOrExtraSeat() {
        BaseFragment home = show(new HomeFragment());
        home.handleSpecialNote("Two bags", "luxury");
        assertEquals(View.VISIBLE, visibility(home, R.id.lay_special_note));
        home.handleSpecialNote("", "extra_seat");
        assertEquals(View.GONE, visibility(home, R.id.lay_special_note));
        home.handleSpecialNote("Two bags", "extra_seat");
        assertEquals(View.VISIBLE, visibility(home, R.id.lay_special_note));
        home.handleSpecialNote("Two bags", "economy");
        assertEquals(View.GONE, visibility(home, R.id.lay_special_note));
    }

    @Test
    public void commissionLayoutsFollowCommissionDeduction() {
        // commission_deduction is written before each handleCommissionLayout call. The handler is
        // expected to pick up the new value on every call: 1 shows both commission layouts and 0
        // hides both.
        BaseFragment earnings = show(new EarningsFragment());
        SharedHelper.putKey(app, "commission_deduction", "1");
        earnings.handleCommissionLayout();
        assertEquals(View.VISIBLE, visibility(earnings, R.id.lay_comm_percent));
        assertEquals(View.VISIBLE, visibility(earnings, R.id.lay_comm_source));
        SharedHelper.putKey(app, "commission_deduction", "0");
        earnings.handleCommissionLayout();
        assertEquals(View.GONE, visibility(earnings, R.id.lay_comm_percent));
        assertEquals(View.GONE, visibility(earnings, R.id.lay_comm_source));
    }
}
