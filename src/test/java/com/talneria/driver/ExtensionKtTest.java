/*
 * Exercises two Kotlin extension helpers from Java, passing the receiver as the first argument.
 * The test starts Host, launches the welcome screen and anchors a snackbar on its login button. It
 * then checks that setTextColor returns the same snackbar and recolours its text view, and that
 * setImgUrl leaves a drawable on the image view.
 */
package com.talneria.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.talneria.driver.activity.WelcomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtensionKtTest {

    @Test
    public void snackbarTextColourAndImageLoading() {
        Host.start();
        WelcomeScreenActivity activity = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.btn_login), "Saved", Snackbar.LENGTH_SHORT);
        // setTextColor is expected to return its receiver, which lets calls to it be chained.
        assertEquals(snackbar, ExtensionKt.setTextColor(snackbar, Color.YELLOW));
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(Color.YELLOW, text.getCurrentTextColor());

        ImageView image = new ImageView(activity);
        // The same view is passed both as the receiver and as the target argument.
        ExtensionKt.setImgUrl(image, image, "https://rides.example/storage/docs/dana_licence.jpg");
        assertNotNull(image.getDrawable());
    }
}
