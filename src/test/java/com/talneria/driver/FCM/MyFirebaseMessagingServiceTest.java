/*
 * Drives the messaging service directly through onNewToken and onMessageReceived. It checks three
 * results: the stored device token, the notification posted for data messages and for
 * notification-only messages, and whether a ride request opens an overlay popup. setUp grants
 * overlay drawing before the service is created. inBackground sets how important the app's process
 * looks, and popups reads the views added to the window manager.
 */
package com.talneria.driver.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.Host;
import com.talneria.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Ride payload that travels under the message's data key. It carries an empty specialNote, a
     * RIDE category and a 30-second response window.
     */
    private static final String RIDE = "{\"id\":101,\"user\":{\"first_name\":\"Maria\",\"last_name\":\"Lopez\",\"picture\":\"maria.jpg\"},"
            + "\"s_address\":\"12 Harbor St\",\"d_address\":\"480 Elm Ave\",\"driver_amount\":\"12.00\",\"time_left_to_respond\":30,"
            + "\"specialNote\":\"\",\"request_category\":\"RIDE\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        Host.start();
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Installs exactly one running process for the app's package: IMPORTANCE_CACHED when
     * background is true, otherwise IMPORTANCE_FOREGROUND. Code that reads the running processes
     * then sees the app in the chosen state.
     */
    private void inBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        info.pkgList = new String[]{app.getPackageName()};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private List<View> popups() {
        Host.waitFor(() -> true);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    /**
     * The message carries title and message keys plus the ride JSON under data, the shape that can
     * open a popup.
     */
    private void rideMessage() {
        service.onMessageReceived(new RemoteMessage.Builder("driver").addData("title", "Ride").addData("message", "New Incoming Ride")
                .addData("data", RIDE).build());
    }

    /**
     * Returns the first posted notification. Each test that calls it sends one message before
     * reading.
     */
    private Notification shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void newTokenIsStored() {
        service.onNewToken("token-1");
        assertEquals("token-1", SharedHelper.getKey(app, "device_token"));
    }

    @Test
    public void dataMessageShowsItsNotification() {
        // A message without a data key still posts its title and text as a notification, but no
        // popup is expected.
        service.onMessageReceived(new RemoteMessage.Builder("driver").addData("title", "Payout").addData("message", "Paid").build());
        assertEquals("Payout", shadowOf(shown()).getContentTitle());
        assertEquals("Paid", shadowOf(shown()).getContentText());
        assertTrue(popups().isEmpty());
    }

    @Test
    public void notificationOnlyMessageShowsItsNotification() {
        // The gcm.n. keys fill the message's notification part rather than its data map, so the
        // title and body arrive through that part.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.title", "Heads up");
        bundle.putString("gcm.n.body", "Road closed");
        bundle.putString("gcm.n.e", "1");
        service.onMessageReceived(new RemoteMessage(bundle));
        assertEquals("Heads up", shadowOf(shown()).getContentTitle());
        assertEquals("Road closed", shadowOf(shown()).getContentText());
    }

    /**
     * Four messages are sent in turn: foreground; background with show_popup_overlay set to false;
     * background with negotiation_module 1; background with negotiation_module 0. Only the last
     * one is expected to add a window. Because each earlier check found no views, the final count
     * of 1 belongs to that last message.
     */
    @Test
    public void incomingRideOpensThePopupOnlyInTheBackgroundWithPopupsOnAndNoNegotiation() {
        SharedHelper.putKey(app, "negotiation_module", "0");
        inBackground(false);
        rideMessage();
        assertTrue(popups().isEmpty());

        inBackground(true);
        SharedHelper.putKey(app, "show_popup_overlay", "false");
        rideMessage();
        assertTrue(popups().isEmpty());

        SharedHelper.putKey(app, "show_popup_overlay", "");
        SharedHelper.putKey(app, "negotiation_module", "1");
        rideMessage();
        assertTrue(popups().isEmpty());

        SharedHelper.putKey(app, "negotiation_module", "0");
        rideMessage();
        assertEquals(1, popups().size());
        // The popup's customer name is the first and last name from the payload, joined by a
        // space.
        assertEquals("Maria Lopez", ((TextView) popups().get(0).findViewById(R.id.customerName)).getText().toString());
    }
}
