/*
 * Tests the job request overlay. ride() parses a JobRequestModel from JSON with Gson. popup()
 * constructs HandleJobReqPopup and expects it to add exactly one window. The tests click accept or
 * reject, or let the timer run out, and then read the backend's recorded action, the latest toast
 * and the started activity. setUp signs in, stores the currency and grants overlay drawing, which
 * the last test takes back.
 */
package com.talneria.driver.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talneria.driver.Helper.job_req_overlay_helper.HandleJobReqPopup;
import com.talneria.driver.Host;
import com.talneria.driver.R;
import com.talneria.driver.activity.MainActivity;
import com.talneria.driver.model.job_req.JobRequestModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import standin.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class JobRequestPopupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
        Host.signIn(backend, "dana@rides.example", "Dana");
        SharedHelper.putKey(app, "currency", "$");
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * schedule is placed into the JSON unquoted, so callers pass either a quoted date string or
     * the literal null. seconds becomes time_left_to_respond.
     */
    private JobRequestModel ride(int id, String category, String note, String schedule, int seconds) {
        return new Gson().fromJson("{\"id\":" + id + ",\"user\":{\"first_name\":\"Maria\",\"last_name\":\"Lopez\",\"picture\":\"maria.jpg\"},"
                + "\"s_address\":\"12 Harbor St\",\"d_address\":\"480 Elm Ave\",\"driver_amount\":\"12.00\",\"time_left_to_respond\":" + seconds + ","
                + "\"specialNote\":\"" + note + "\",\"request_category\":\"" + category + "\",\"schedule_at\":" + schedule + "}", JobRequestModel.class);
    }

    /**
     * Constructing the helper alone is expected to show the overlay; nothing else is called.
     */
    private View popup(JobRequestModel ride) {
        new HandleJobReqPopup(app, ride);
        List<View> views = windows();
        assertEquals(1, views.size());
        return views.get(0);
    }

    private List<View> windows() {
        Host.waitFor(() -> true);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    /**
     * Returns the recorded action for the request, or null when the backend has none.
     */
    private String answer(int request) {
        JsonObject answer = Host.answer(backend, request);
        return answer == null ? null : answer.get("action").getAsString();
    }

    @Test
    public void showsTheRequestAndAcceptingOpensTheApp() {
        View view = popup(ride(101, "RIDE", "Two bags", "\"2024-03-05 14:07:00\"", 30));
        assertEquals("Maria Lopez", Host.text(view, R.id.customerName));
        assertEquals("12 Harbor St", Host.text(view, R.id.txtPickup));
        assertEquals("480 Elm Ave", Host.text(view, R.id.txtDrop));
        assertEquals("$12.00", Host.text(view, R.id.clientOfferTv));
        assertEquals("Two bags", Host.text(view, R.id.specialNoteTv));
        // The stored 2024-03-05 14:07:00 is shown as 05 Mar 2024 at 02:07 PM, after the
        // str_schedule_at label.
        assertEquals(app.getString(R.string.str_schedule_at) + " 05 Mar 2024 at 02:07 PM", Host.text(view, R.id.txtSchedule));
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtSchedule).getVisibility());
        // The countdown starts from the 30 seconds in the request; allowing down to 26 covers time
        // spent before the read.
        int left = Integer.parseInt(Host.text(view, R.id.countdownTimerTextView));
        assertTrue(left > 25 && left <= 30);

        // Accept removes the overlay before the click returns. The backend then records ACCEPTED,
        // request_accept is toasted and MainActivity is started from the application.
        view.findViewById(R.id.button_accept).performClick();
        assertTrue(windows().isEmpty());
        Host.waitFor(() -> "ACCEPTED".equals(answer(101)));
        Host.waitFor(() -> app.getString(R.string.request_accept).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void meteredRequestsShowMeterPricingAndSettingsHideParts() {
        // With the pickup, drop-off and amount visibility keys at 0, the pickup, drop and price
        // views all stay hidden. The METERED category replaces the amount with the meter pricing
        // label.
        SharedHelper.putKey(app, "pickup_location", "0");
        SharedHelper.putKey(app, "dropoff_location", "0");
        SharedHelper.putKey(app, "booking_amount_visibility", "0");
        // An empty note and a null schedule hide the special note and the schedule line.
        View view = popup(ride(101, "METERED", "", "null", 30));
        assertEquals(app.getString(R.string.str_meter_pricing), Host.text(view, R.id.clientOfferTv));
        assertEquals(View.GONE, view.findViewById(R.id.lay_special_note).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.txtSchedule).getVisibility());
        for (int id : new int[]{R.id.txtPickup, R.id.pickMarkerImg, R.id.locLine, R.id.txtDrop, R.id.dropMarkerImg,
                R.id.lay_est_price_overlay, R.id.estAmtNoteTv}) {
            assertEquals(View.GONE, view.findViewById(id).getVisibility());
        }
        view.findViewById(R.id.button_reject).performClick();
        Host.waitFor(() -> "REJECTED".equals(answer(101)));
        Host.waitFor(() -> app.getString(R.string.request_reject).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timeoutCountsAsRejectAndFailuresShowAToast() {
        popup(ride(102, "RIDE", "", "null", 2));
        // Advancing the main looper 3 seconds passes the 2-second limit. The backend should record
        // REJECTED for request 102, and the overlay should close.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.waitFor(() -> "REJECTED".equals(answer(102)));
        assertTrue(windows().isEmpty());

        // Accepting request 999 is expected to end with the something_went_wrong toast.
        popup(ride(999, "RIDE", "", "null", 30)).findViewById(R.id.button_accept).performClick();
        Host.waitFor(() -> app.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutTheOverlayPermissionOnlyItsNotificationShows() {
        // Without overlay permission, no window opens and a Permission Required notification is
        // posted at id 0. The backend records no answer.
        ShadowSettings.setCanDrawOverlays(false);
        new HandleJobReqPopup(app, ride(101, "RIDE", "", "null", 30));
        assertTrue(windows().isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Permission Required", shadowOf(shadowOf(manager).getNotification(0)).getContentTitle());
        JsonArray answers = backend.state().getAsJsonArray("answers");
        assertTrue(answers.isEmpty());
    }
}
