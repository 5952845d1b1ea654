/*
 * Robolectric tests of SwitchVehicleActivity and AddVehicleActivity against the vehicles of driver
 * 0 in a StubBackend. The open() helper waits until the list holds one row per vehicle in the
 * backend state. The tests then read row widgets, click rows and buttons, and compare the results
 * with started intents, SharedHelper keys and the backend's vehicle array. The list state covers
 * selection, approval colours, and opening the document upload for an unapproved vehicle.
 * Selecting and deleting vehicles, retrying after token expiry, and the add-vehicle form with its
 * server-side creation are also covered.
 */
package com.talneria.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.Host;
import com.talneria.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SwitchVehicleActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
        Host.signIn(backend, "dana@rides.example", "Dana");
    }

    private JsonArray vehicles() {
        // The vehicles of driver 0 (dana), read through state(). Edits made here reach the server
        // only when state() returns the live db.
        return backend.state().getAsJsonArray("drivers").get(0).getAsJsonObject().getAsJsonArray("vehicles");
    }

    private SwitchVehicleActivity open() {
        SwitchVehicleActivity activity = Robolectric.buildActivity(SwitchVehicleActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_vehicle);
        // The expected count comes from the backend itself, so the check holds even after a test
        // has added, approved or deleted vehicles.
        Host.waitFor(() -> list.getAdapter().getItemCount() == vehicles().size());
        Host.rows(list);
        return activity;
    }

    /**
     * A view holder must already be bound at this position, or findViewHolderForAdapterPosition
     * gives null and itemView throws.
     */
    private View row(SwitchVehicleActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_vehicle);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void rowsShowSelectionAndApproval() {
        SwitchVehicleActivity activity = open();
        // Row 0 is the selected vehicle: it shows the select mark, hides delete and has a green
        // indicator. The server also refuses to delete a vehicle while its is_selected is 1.
        View selected = row(activity, 0);
        assertEquals(View.VISIBLE, selected.findViewById(R.id.img_select).getVisibility());
        assertEquals(View.GONE, selected.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(Color.GREEN, ((CardView) selected.findViewById(R.id.lay_indicator)).getCardBackgroundColor().getDefaultColor());
        // Row 1 is not selected and not approved (its is_approved is 0), so it shows delete and a
        // red indicator.
        View other = row(activity, 1);
        assertEquals(View.GONE, other.findViewById(R.id.img_select).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(Color.RED, ((CardView) other.findViewById(R.id.lay_indicator)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void unapprovedVehicleOpensTheDocumentUpload() {
        SwitchVehicleActivity activity = open();
        // Clicking an unapproved vehicle does not select it. Instead it opens the upload screen
        // for that vehicle's id, "12".
        row(activity, 1).performClick();
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadDocumentActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("12", upload.getStringExtra("vid"));
    }

    @Test
    public void selectingAnApprovedVehicleStoresItAndDeletingRemovesIt() {
        // Approving vehicle 1 in the backend before the list loads makes a click select it instead
        // of opening the upload screen.
        vehicles().get(1).getAsJsonObject().addProperty("is_approved", 1);
        SwitchVehicleActivity activity = open();
        row(activity, 1).performClick();
        // select-vehicle sets is_selected to 1 on the chosen vehicle and 0 on the others. It
        // answers with the vehicle and a copy of its service type, from which the activity stores
        // the number, model, service name and map icon.
        Host.waitFor(() -> SharedHelper.getKey(app, "service_number").equals("XYZ-9876"));
        assertEquals("Honda Pilot", SharedHelper.getKey(app, "service_model"));
        assertEquals("SUV", SharedHelper.getKey(app, "service_name"));
        assertEquals("https://rides.example/asset/img/suv.png", SharedHelper.getKey(app, "map_icon"));
        assertEquals(1, vehicles().get(1).getAsJsonObject().get("is_selected").getAsInt());

        // After the selection the list is expected to rebind, so that row 0, no longer selected,
        // shows its delete button.
        Host.waitFor(() -> Host.rows(activity.findViewById(R.id.recycler_view_vehicle)) == 2
                && row(activity, 0).findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        // delete-vehicle removes the vehicle and every document whose vehicle_id matches, leaving
        // one vehicle both on the server and in the list.
        row(activity, 0).findViewById(R.id.btn_delete).performClick();
        Host.waitFor(() -> vehicles().size() == 1);
        Host.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycler_view_vehicle)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void expiredTokenIsRefreshedForTheListAndTheSelection() {
        vehicles().get(1).getAsJsonObject().addProperty("is_approved", 1);
        // The first expiry makes the list GET answer 401. expireTokens() flags every token,
        // including the one issued by the refresh, so the second expiry forces select-vehicle to
        // refresh again as well.
        backend.expireTokens();
        SwitchVehicleActivity activity = open();
        backend.expireTokens();
        row(activity, 1).performClick();
        Host.waitFor(() -> SharedHelper.getKey(app, "service_number").equals("XYZ-9876"));
    }

    @Test
    public void addVehicleChecksTheFieldsThenCreatesItAndOpensTheUpload() {
        // With vehicle_weightage set to "1", the add form is expected to show the weight field and
        // require it.
        SharedHelper.putKey(app, "vehicle_weightage", "1");
        SwitchVehicleActivity list = open();
        list.findViewById(R.id.btn_add_new_vehicle).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddVehicleActivity.class.getName(), add.getComponent().getClassName());

        // The add screen is built from the exact intent the list started.
        AddVehicleActivity activity = Robolectric.buildActivity(AddVehicleActivity.class, add).setup().get();
        Spinner services = activity.findViewById(R.id.service_list);
        // The three service types from GET services are expected in the spinner once they load.
        Host.waitFor(() -> services.getAdapter() != null && services.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, ((LinearLayout) activity.findViewById(R.id.lay_weigh_cpty)).getVisibility());
        EditText model = activity.findViewById(R.id.et_model_color);
        EditText plate = activity.findViewById(R.id.et_numb_plate);
        EditText weight = activity.findViewById(R.id.et_weight_cpty);
        View add_button = activity.findViewById(R.id.btn_add_vehicle);

        // The form reports one field per click, in the order model, plate, weight. Each click is
        // expected to flag only the first field still missing.
        add_button.performClick();
        assertEquals(app.getString(R.string.str_field_empty), model.getError());
        model.setText("Kia Ceed");
        add_button.performClick();
        assertEquals(app.getString(R.string.str_field_empty), plate.getError());
        plate.setText("KIA-777");
        add_button.performClick();
        assertEquals(app.getString(R.string.error_vehicle_weight), weight.getError());
        weight.setText("300");
        // (the one-argument form reports no row view)
        services.setSelection(2);
        // The selection only counts once the spinner's selected view shows "Van", the row at
        // position 2.
        Host.waitFor(() -> services.getSelectedView() != null
                && "Van".equals(((android.widget.TextView) services.getSelectedView()).getText().toString()));
        add_button.performClick();

        // create-vehicle answers over the network, so the upload intent is awaited rather than
        // read at once.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadDocumentActivity.class.getName(), upload.getComponent().getClassName());
        // The server gives the new vehicle the highest vehicle id across all drivers plus one, and
        // the upload is opened for that id. Position 2 is expected to send service_type_id 3.
        assertEquals(3, vehicles().size());
        assertEquals(vehicles().get(2).getAsJsonObject().get("id").getAsString(), upload.getStringExtra("vid"));
        assertEquals(3, vehicles().get(2).getAsJsonObject().get("service_type_id").getAsInt());
        assertEquals("KIA-777", vehicles().get(2).getAsJsonObject().get("service_number").getAsString());
    }
}
