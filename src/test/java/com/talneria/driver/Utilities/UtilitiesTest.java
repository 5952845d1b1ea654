/*
 * Checks the helpers in Utilities. Each test sets its input through the Robolectric application,
 * SharedHelper keys or a system-service shadow, calls the helper, and compares the result or reads
 * the effect back through a shadow or the next started intent. The helpers covered include battery
 * and locale checks, amount and time formatting, bitmap sampling, background detection and
 * sign-out.
 */
package com.talneria.driver.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;

import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.R;
import com.talneria.driver.activity.WelcomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * This is the application the helpers read settings from, and the one the battery broadcast is
     * sent through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a sticky ACTION_BATTERY_CHANGED with the given status and a level out of a scale of
     * 100, so the level reads as a percentage. It then asks Utilities whether that counts as low.
     */
    private boolean batteryLow(int status, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        return Utilities.getBatteryLevel(app);
    }

    @Test
    public void batteryIsLowOnlyAtTenPercentOrLessWhenNotChargingOrUnknown() {
        // The boundary is at 10: a level of 10 out of 100 counts as low and 11 does not. Charging
        // and discharging are not low even at 5.
        assertTrue(batteryLow(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 10));
        assertTrue(batteryLow(BatteryManager.BATTERY_STATUS_UNKNOWN, 3));
        assertFalse(batteryLow(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 11));
        assertFalse(batteryLow(BatteryManager.BATTERY_STATUS_CHARGING, 5));
        assertFalse(batteryLow(BatteryManager.BATTERY_STATUS_DISCHARGING, 5));
    }

    @Test
    public void emailsAreChecked() {
        assertTrue(Utilities.isValidEmail("ana.ruiz@rides.example"));
        // Rejected inputs are a domain with no dot suffix and a space in the local part.
        assertFalse(Utilities.isValidEmail("ana.ruiz@rides"));
        assertFalse(Utilities.isValidEmail("ana ruiz@rides.example"));
    }

    @Test
    public void notifyPostsTheBatteryNotification() {
        // notify needs an activity, so a launcher is built first; the posted notification is read
        // back by id 0 from the manager's shadow.
        Utilities.notify(app, Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotification notification = shadowOf(shadowOf(manager).getNotification(0));
        assertEquals(app.getString(R.string.app_name), notification.getContentTitle());
        assertEquals(app.getString(R.string.battery), notification.getContentText());
    }

    @Test
    public void amountsAreFormatted() {
        // A comma counts as a decimal point: 10 percent of 12.50 is 1.25.
        assertEquals(1.25, Utilities.percentOf("12,50", "10"), 1e-9);
        // The literal text null gives an empty string, while empty input gives 0.00. Either
        // separator is accepted on input, and the output uses the locale's separator, so 3.5 in
        // es-ES becomes 3,50.
        assertEquals("", Utilities.twoDecimalPlace(Locale.ENGLISH, "null"));
        assertEquals("0.00", Utilities.twoDecimalPlace(Locale.ENGLISH, ""));
        assertEquals("3.50", Utilities.twoDecimalPlace(Locale.ENGLISH, "3,5"));
        assertEquals("3,50", Utilities.twoDecimalPlace(Locale.forLanguageTag("es-ES"), "3.5"));
    }

    @Test
    public void localeAndDistanceUnitFollowTheSettings() {
        SharedHelper.putKey(app, "language", "es");
        // es maps to es-ES, while fr falls back to en-UK.
        assertEquals(Locale.forLanguageTag("es-ES"), Utilities.getAppLocale(app));
        SharedHelper.putKey(app, "language", "fr");
        assertEquals(Locale.forLanguageTag("en-UK"), Utilities.getAppLocale(app));

        SharedHelper.putKey(app, "distance_system", "imperial");
        // The one-argument form reads distance_system from the settings, and the two-argument form
        // uses the value it is given; null gives kilometres. Units come back with a leading space.
        assertEquals(" mi", Utilities.Companion.getDistanceUnit(app));
        SharedHelper.putKey(app, "distance_system", "metric");
        assertEquals(" km", Utilities.Companion.getDistanceUnit(app));
        assertEquals(" mi", Utilities.getDistanceUnit(app, "imperial"));
        assertEquals(" km", Utilities.getDistanceUnit(app, null));
    }

    /**
     * Formats the moment that many seconds ago in the yyyy-MM-dd HH:mm:ss form the helper parses,
     * using the default time zone on both sides.
     */
    private String ago(long seconds) {
        Date date = new Date(System.currentTimeMillis() - seconds * 1000);
        return Utilities.Companion.getTimeDifference(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
    }

    @Test
    public void timeDifferenceGivesTheLargestUnit() {
        // 90061 seconds is 1 day, 1 hour, 1 minute and 1 second, and only the largest unit is
        // kept, giving 1 d; the same holds for the hour and minute cases.
        assertEquals("1 d", ago(90061));
        assertEquals("2 h", ago(2 * 3600 + 5));
        assertEquals("5 m", ago(5 * 60 + 2));
        assertEquals("30 s", ago(30));
        // At forty days back the helper gives no unit, but the full date in dd MMM, yyyy hh:mm a
        // form.
        Date old = new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        assertEquals(new SimpleDateFormat("dd MMM, yyyy hh:mm a").format(old),
                Utilities.Companion.getTimeDifference(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(old)));
    }

    @Test
    public void bitmapsAreSampledDownByPowersOfTwo() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 400;
        options.outHeight = 400;
        // For a 400 by 400 source, asking for 100 by 100 gives 4, since 400/4 = 100 still meets
        // the request. Asking 150 wide gives 2, because 400/4 would fall below 150. Asking for 500
        // gives 1: no down-sampling for a request larger than the image.
        assertEquals(4, Utilities.Companion.calculateInSampleSize(options, 100, 100));
        assertEquals(2, Utilities.Companion.calculateInSampleSize(options, 150, 100));
        assertEquals(1, Utilities.Companion.calculateInSampleSize(options, 500, 500));
        // Decoding a real drawable at 8 by 8 checks that the full decode path returns a bitmap.
        assertNotNull(Utilities.Companion.decodeSampledBitmapFromResource(app.getResources(), R.drawable.approved, 8, 8));
    }

    @Test
    public void backgroundStateFollowsTheForegroundProcesses() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        info.pkgList = new String[]{app.getPackageName()};
        // The shadow's process list holds one process for this package.
        shadowOf(manager).setProcesses(Collections.singletonList(info));
        assertFalse(Utilities.Companion.isAppIsInBackground(app));
        // The importance is changed on that same info after the list is set; a cached process
        // counts as in the background.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertTrue(Utilities.Companion.isAppIsInBackground(app));
    }

    @Test
    public void goToBeginActivityLogsOutAndOpensSignIn() {
        WelcomeScreenActivity activity = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        Utilities.hideKeyboard(activity);
        // The call must store loggedIn as false, start the launcher and finish the current
        // activity.
        Utilities.Companion.GoToBeginActivity(activity);
        assertEquals("false", SharedHelper.getKey(app, "loggedIn"));
        assertEquals(WelcomeScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
