/*
 * Tests the price-negotiation home screen against the backend returned by Host.backend(). offers()
 * turns the negotiation module on and launches MainActivity. It checks that the negotiation layout
 * replaced the normal one and returns the offer list once it holds two requests. Tests click
 * buttons in the rows and read what the backend recorded for each request id through answer().
 * setUp signs in and stores the currency, language and vehicle_weightage keys that the row texts
 * depend on.
 */
package com.talneria.driver.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.Host;
import com.talneria.driver.R;
import com.talneria.driver.activity.MainActivity;
import com.talneria.driver.price_negot_module.CustomerOfferHelper;
import com.talneria.driver.price_negot_module.adapter.CustomerRequestAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
        Host.signIn(backend, "dana@rides.example", "Dana");
        SharedHelper.putKey(app, "currency", "$");
        SharedHelper.putKey(app, "language", "en");
        SharedHelper.putKey(app, "vehicle_weightage", "1");
    }

    private RecyclerView offers() {
        // The flag is stored before the activity is built, so the home screen is already created
        // with the negotiation layout.
        SharedHelper.putKey(app, "negotiation_module", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // findFragmentById returns null until the home fragment is attached, so the test waits
        // before calling requireView.
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        View home = activity.getSupportFragmentManager().findFragmentById(R.id.content).requireView();
        assertEquals(View.GONE, home.findViewById(R.id.bookingReqLayNormal).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bookingReqLayIndrive).getVisibility());
        RecyclerView list = home.findViewById(R.id.driverOfferRv);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. For that
        // reason Host.rows follows every change to the list before any row holder is read.
        Host.rows(list);
        return list;
    }

    /**
     * Returns what the backend recorded for the request id, or null when it recorded nothing.
     */
    private JsonObject answer(int request) {
        return Host.answer(backend, request);
    }

    @Test
    public void pendingRequestsAreListedWithTheirOffers() {
        // Row 1 offers 30.00 to accept, with hints of 33.00 and 40.00 around it. The middle hint
        // is sent as 36.00 in the next test.
        View row = offers().findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Tom Becker", Host.text(row, R.id.customerName));
        assertEquals("4.20", Host.text(row, R.id.ratingTv));
        assertEquals("(3)", Host.text(row, R.id.jobsCountTv));
        assertEquals("9 mins", Host.text(row, R.id.minAwayTv));
        assertEquals("250 KG", Host.text(row, R.id.weightTv));
        assertEquals(app.getString(R.string.accept_for) + " 30.00 $", Host.text(row, R.id.acceptOfferBtn));
        assertEquals("33.00 $", Host.text(row, R.id.hintOne));
        assertEquals("40.00 $", Host.text(row, R.id.hintThree));
    }

    @Test
    public void acceptCounterOfferAndSkipReachTheServer() {
        RecyclerView list = offers();
        // Tapping the middle hint on row 1 sends an offer for request 102 at 36.00, followed by an
        // Offer sent message.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hintTwo).performClick();
        Host.waitFor(() -> answer(102) != null);
        assertEquals("36.00", answer(102).get("offer_price").getAsString());
        Host.waitFor(() -> "Offer sent".equals(Host.message(list)));

        Host.rows(list);
        // Accepting row 0 is recorded for request 101 as an OFFER at the customer's 12.00, not as
        // a separate accept action.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.acceptOfferBtn).performClick();
        Host.waitFor(() -> answer(101) != null);
        assertEquals("OFFER", answer(101).get("action").getAsString());
        assertEquals("12.00", answer(101).get("offer_price").getAsString());
        // reset clears the recorded answers, so the later SKIP wait for request 101 cannot be
        // satisfied by the earlier OFFER. Signing in again gives the next phase a session.
        backend.reset();
        Host.signIn(backend, "dana@rides.example", "Dana");

        RecyclerView again = offers();
        again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.skipOfferBtn).performClick();
        // The skipped row leaves the adapter at once, before the server's SKIP is awaited.
        assertEquals(1, again.getAdapter().getItemCount());
        Host.waitFor(() -> answer(101) != null && answer(101).get("action").getAsString().equals("SKIP"));
    }

    /**
     * Skipping row 0 shifts request 102 up to position 0. Accepting that row must then send 102 at
     * its own 30.00, not 101 at 12.00, which shows that a row uses its current request rather than
     * the one it was first bound to.
     */
    @Test
    public void aRowActsOnItsOwnRequestAfterARowAboveIsRemoved() {
        RecyclerView list = offers();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.skipOfferBtn).performClick();
        Host.rows(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.acceptOfferBtn).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        Host.waitFor(() -> answer(102) != null);
        assertEquals("30.00", answer(102).get("offer_price").getAsString());
    }

    @Test
    public void aReusedRowShowsTheFieldsThatItsNewRequestHas() throws Exception {
        RecyclerView list = offers();
        CustomerRequestAdapter adapter = (CustomerRequestAdapter) list.getAdapter();
        // Rebuilding the object from its text makes a separate copy, so removing fields does not
        // change the adapter's original request.
        JSONObject bare = new JSONObject(adapter.getDataList().get(0).toString());
        for (String field : new String[]{"pickup_duration", "pickup_distance", "vweight"}) {
            bare.getJSONObject("request").remove(field);
        }
        adapter.updateList(new JSONArray().put(bare).put(adapter.getDataList().get(1)));
        // One holder is created and bound twice, to position 0 and then to position 1, which
        // mimics a recycled row.
        CustomerRequestAdapter.MyViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.minAwayTv).getVisibility());
        // Row 1 has all three fields, so binding must set these views back to VISIBLE after row 0
        // hid them, not only hide them.
        adapter.bindViewHolder(row, 1);
        for (int id : new int[]{R.id.minAwayTv, R.id.distanceAwayTv, R.id.weightTv}) {
            assertEquals(View.VISIBLE, row.itemView.findViewById(id).getVisibility());
        }
    }

    /** An HTML error page or no answer in time gives a message. */
    @Test
    public void serverErrorPagesAndTimeoutsShowAMessage() throws Exception {
        CustomerOfferHelper helper = new CustomerOfferHelper(app, null);
        JSONObject offer = new JSONObject().put("request_id", "101").put("offer_price", "12.00");
        JSONObject skip = new JSONObject().put("request_id", "102").put("skip_request", true);
        // Each entry is an endpoint, an HTTP status and the body to send. The 403 and 500 statuses
        // are expected to show something_went_wrong, while the status-0 case below expects
        // please_try_again.
        Object[][] faults = {{"send-offer", 403, offer}, {"send-offer", 500, offer}, {"skip-request", 500, skip}};
        for (Object[] fault : faults) {
            // The toast shadow is reset each round, so a count of 1 means this round's toast and
            // not a leftover one.
            ShadowToast.reset();
            backend.fault((String) fault[0], (Integer) fault[1]);
            helper.onOfferClick((JSONObject) fault[2]);
            Host.waitFor(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        backend.fault("send-offer", 0);
        helper.onOfferClick(offer);
        Host.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tokens are expired before each send, so both sends also exercise the refresh path. A false
     * skip flag with a price is recorded as OFFER; only a true flag produces SKIP.
     */
    @Test
    public void skipOnlyWithATrueSkipFlagAndAnExpiredTokenIsRefreshed() throws Exception {
        RecyclerView list = offers();
        CustomerOfferHelper helper = new CustomerOfferHelper(app, null);
        backend.expireTokens();
        helper.onOfferClick(new JSONObject().put("request_id", "102").put("skip_request", false).put("offer_price", "33.00"));
        Host.waitFor(() -> answer(102) != null);
        assertEquals("OFFER", answer(102).get("action").getAsString());
        backend.expireTokens();
        helper.onOfferClick(new JSONObject().put("request_id", "102").put("skip_request", true));
        Host.waitFor(() -> answer(102).get("action").getAsString().equals("SKIP"));
        assertNotNull(list);
    }

    /**
     * offers() asserts that both requests load, so it passing after expiry shows the listing
     * refreshed the token first.
     */
    @Test
    public void anExpiredTokenIsRefreshedBeforeTheRequestsAreListed() {
        backend.expireTokens();
        offers();
    }

    /**
     * With GPS on, the activity leaves its location settings client unset. With GPS off, it builds
     * one, which MainActivityAccess reads by field name.
     */
    @Test
    public void locationSettingsAreAskedOnlyWithGpsOff() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity on = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> on.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        assertNull(MainActivityAccess.locationClient(on));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> off.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        assertNotNull(MainActivityAccess.locationClient(off));
    }
}
