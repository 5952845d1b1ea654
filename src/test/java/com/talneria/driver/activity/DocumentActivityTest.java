/*
 * Checks the documents screen against the stub backend. The cases are a driver with both driver
 * and vehicle documents, a driver with none, one whose token has expired, and a fetch that keeps
 * failing. Each test signs in a different seeded driver before building the activity. It then
 * waits on the main looper for the list, spinner, empty layout or message that the answer
 * produces.
 */
package com.talneria.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.synnapps.carouselview.CarouselView;
import com.talneria.driver.Host;
import com.talneria.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
    }

    @Test
    public void driverAndVehicleDocumentsAndTheFullScreenCarousel() {
        Host.signIn(backend, "dana@rides.example", "");
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_doc);
        Spinner vehicles = activity.findViewById(R.id.spinner_vehicle_list);
        // The spinner's adapter is null until it is set, so the wait covers it as well as the two
        // document rows.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2 && vehicles.getAdapter() != null);
        assertEquals(2, vehicles.getAdapter().getCount());

        activity.findViewById(R.id.chip_vehicle).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_spinner).getVisibility());
        // Switching to vehicle documents loads the first vehicle's list, recognised by Insurance
        // as its last entry. Choosing the second vehicle then leaves a single document.
        Host.waitFor(() -> "Insurance".equals(activity.docList.get(activity.docList.size() - 1).getName()));
        vehicles.setSelection(1);
        Host.waitFor(() -> activity.docList.size() == 1);

        // Rows are laid out so that a view holder exists at position 0 to click.
        Host.rows(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        View fullScreen = activity.findViewById(R.id.lay_doc_full_outside);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        CarouselView carousel = activity.findViewById(R.id.carouselView_doc);
        assertEquals(1, carousel.getChildCount());
        activity.findViewById(R.id.img_close_slider).performClick();
        assertEquals(View.GONE, fullScreen.getVisibility());
        // rvItemClick reopens the full-screen view directly. A click on its outer layout then
        // closes it, as the close icon did.
        activity.rvItemClick(0);
        fullScreen.performClick();
        assertEquals(View.GONE, fullScreen.getVisibility());
    }

    @Test
    public void noDocumentsShowsTheEmptyLayout() {
        Host.signIn(backend, "lena@rides.example", "");
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        Host.waitFor(() -> activity.findViewById(R.id.lay_no_doc).getVisibility() == View.VISIBLE);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheDocumentsFetchedAgain() {
        Host.signIn(backend, "omar@rides.example", "");
        // Tokens expire after sign-in, so the single document appears only after a refresh and a
        // second fetch.
        backend.expireTokens();
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_doc);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aServerThatKeepsTimingOutShowsAMessage() {
        Host.signIn(backend, "dana@rides.example", "");
        // With fetchdocs faulted, the screen must end on the please_try_again message, with its
        // latest dialog no longer showing.
        backend.fault("fetchdocs", 0);
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        Host.waitFor(() -> activity.getString(R.string.please_try_again).equals(Host.message(activity)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
