/*
 * Robolectric tests of NotifActivity against a StubBackend. Each test signs a driver in, builds
 * the activity and then compares its RecyclerView with that driver's "notifications" array in the
 * backend state. The activity loads the list on its own while it is being set up, so each check
 * waits on the adapter count rather than asserting it at once. The tests cover a refresh that
 * picks up a server-side addition, deleting one row, clearing all rows, the empty state, and a
 * reload after tokens have expired.
 */
package com.talneria.driver.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talneria.driver.Host;
import com.talneria.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class NotifActivityTest {

    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
    }

    /**
     * The driver is signed in before the activity is built, because setup() runs onCreate and the
     * first load needs a session.
     */
    private NotifActivity open(String email) {
        Host.signIn(backend, email, "");
        return Robolectric.buildActivity(NotifActivity.class).setup().get();
    }

    /**
     * Index 0 is dana in these tests. Changes made to this array reach the server only when
     * state() returns the live db rather than a parsed snapshot, which is the case only when this
     * class loader started the server.
     */
    private JsonArray notifications(int driver) {
        return backend.state().getAsJsonArray("drivers").get(driver).getAsJsonObject().getAsJsonArray("notifications");
    }

    @Test
    public void listsRefreshesDeletesOneAndClearsAll() {
        NotifActivity activity = open("dana@rides.example");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 3);

        JsonObject added = new JsonObject();
        added.addProperty("id", 9);
        added.addProperty("title", "New");
        added.addProperty("description", "Added on the server");
        added.addProperty("created_at", "2024-03-11 08:00:00");
        // The server's notifications handler deep-copies this array on every GET, so the object
        // added here shows up on the next refresh, taking the count from 3 to 4.
        notifications(0).add(added);
        activity.onRefresh();
        Host.waitFor(() -> list.getAdapter().getItemCount() == 4);

        Host.rows(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete_notif).performClick();
        // The row leaves the adapter at once. The server side is checked afterwards: a DELETE
        // carrying this row's id removes only the entry whose "id" matches.
        assertEquals(3, list.getAdapter().getItemCount());
        Host.waitFor(() -> notifications(0).size() == 3);

        // Clear all sends the delete with no id, and the server then removes every entry. The list
        // is expected to empty locally and show errorLayoutNotif.
        activity.findViewById(R.id.tv_clear_all).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLayoutNotif).getVisibility());
        Host.waitFor(() -> notifications(0).size() == 0);
    }

    @Test
    public void emptyListShowsTheEmptyState() {
        NotifActivity activity = open("lena@rides.example");
        Host.waitFor(() -> activity.findViewById(R.id.errorLayoutNotif).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheListReloaded() {
        // The token must exist before expireTokens() can flag it. The activity is built
        // afterwards, so its first GET gets a 401 and must go through refresh/token before the
        // single row appears.
        Host.signIn(backend, "omar@rides.example", "");
        backend.expireTokens();
        NotifActivity activity = Robolectric.buildActivity(NotifActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
