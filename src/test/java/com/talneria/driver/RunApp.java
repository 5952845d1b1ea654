/*
 * Runs the app end to end under Robolectric and prints what it shows. It starts the stub backend,
 * fills in and submits the launcher's sign-in form, and waits until a picture key is stored. It
 * then builds MainActivity from the intent the launcher started and waits until the f_u_url
 * setting is stored before printing. Each screen is printed by a depth-first walk of its view
 * tree, so visible, non-empty texts come out in layout order.
 */
package com.talneria.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.activity.MainActivity;
import com.talneria.driver.activity.WelcomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's command that starts the app against the stand-in backend, signs in
 * through the launcher and prints the texts of each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * A view that is hidden or gone returns at once, so nothing inside it is printed, even a child
     * that is itself visible.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Only groups are walked into; a TextView is printed before its children, if it has any.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void run() {
        Host.backend();
        WelcomeScreenActivity launcher = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        print(launcher);
        ((EditText) launcher.findViewById(R.id.et_user_name)).setText("dana@rides.example");
        ((EditText) launcher.findViewById(R.id.et_password)).setText("dana1234");
        launcher.findViewById(R.id.btn_login).performClick();
        // waitFor runs the main looper, where the sign-in's answers are delivered, and the
        // launcher's started intent is read only after the picture key is stored.
        Host.waitFor(() -> !SharedHelper.getKey(launcher, "picture").isEmpty());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // MainActivity is built from the launcher's own intent, so it starts with whatever the
        // launcher passed it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.waitFor(() -> !SharedHelper.getKey(main, "f_u_url").isEmpty());
        print(main);
    }
}
