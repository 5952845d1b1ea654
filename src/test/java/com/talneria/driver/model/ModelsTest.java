/*
 * Runs the Gson model classes over JSON taken from a StubBackend's own replies. A token issued
 * straight by backend.signIn authorises GET requests for vehicles, notifications, driver documents
 * and pending requests. Each reply is parsed into its model, either VehicleResponseModel,
 * NotifModel, a List of UserDoc or JobRequestModel, and a few fields are checked against the
 * values the server is expected to return for dana.
 */
package com.talneria.driver.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talneria.driver.Host;
import com.talneria.driver.model.job_req.JobRequestModel;
import com.talneria.driver.model.notif_model.NotifModel;
import com.talneria.driver.model.user_doc.UserDoc;
import com.talneria.driver.model.vehicle_model.Vehicle;
import com.talneria.driver.model.vehicle_model.VehicleResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StubBackend;

/** The Gson models read the stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void modelsParseTheServersAnswers() throws Exception {
        StubBackend backend = Host.backend();
        // Issues an access token for the driver without a password. The server throws
        // IllegalArgumentException when no driver has this email.
        String token = backend.signIn("dana@rides.example");
        Gson gson = new Gson();

        // The requests use different host names, but the server routes on the path below
        // /api/provider/ alone, so they all reach the same handlers.
        VehicleResponseModel vehicles = gson.fromJson(Host.get("https://rides.example/api/provider/get-vehicles", token), VehicleResponseModel.class);
        Vehicle second = vehicles.getVehicles().get(1);
        assertEquals(Integer.valueOf(12), second.getId());
        assertEquals("XYZ-9876", second.getServiceNumber());
        assertEquals(Integer.valueOf(0), second.isApproved());
        // The server attaches a copy of the matching service type to each vehicle, which fills
        // getServiceType().
        assertEquals("SUV", second.getServiceType().getName());

        NotifModel notifs = gson.fromJson(Host.get("https://rideservice.example/api/provider/notifications", token), NotifModel.class);
        assertEquals("success", notifs.getStatus());
        assertEquals(3, notifs.getNotifications().size());
        assertEquals("Weekly payout", notifs.getNotifications().get(1).getTitle());

        // type=driver keeps only driver documents. The empty vehicle_id is parsed as "", and the
        // trailing slash after fetchdocs is stripped before routing.
        JsonObject docs = gson.fromJson(Host.get("https://rideapp.example/api/provider/fetchdocs/?type=driver&vehicle_id=", token), JsonObject.class);
        // The documents array is read through a TypeToken, because a List type's element class is
        // not kept at runtime.
        List<UserDoc> list = gson.fromJson(docs.get("documents"), new TypeToken<List<UserDoc>>() {}.getType());
        assertEquals("Driving Licence", list.get(0).getName());
        assertEquals(10002, list.get(0).getItemType());

        JsonObject pending = gson.fromJson(Host.get("https://ride-service.example/api/provider/requests/pending", token), JsonObject.class);
        // The server wraps each request this driver has not answered in an object under "request".
        JsonObject request = pending.getAsJsonArray("requests").get(1).getAsJsonObject().getAsJsonObject("request");
        // These two values are added to the request before parsing, so the getters for schedule_at
        // and track_latitude have values to read.
        request.addProperty("schedule_at", "2024-03-05 14:07:00");
        request.addProperty("track_latitude", 37.7749);
        JobRequestModel job = gson.fromJson(request, JobRequestModel.class);
        assertEquals(Integer.valueOf(102), job.getId());
        assertEquals("Tom", job.getUser().getFirstName());
        assertEquals("7 Mill Rd, Springfield", job.getSAddress());
        assertEquals(Integer.valueOf(45), job.getTimeLeftToRespond());
        assertEquals("2024-03-05 14:07:00", job.getScheduleAt());
        assertEquals(37.7749, job.getTrackLatitude(), 1e-9);
    }
}
