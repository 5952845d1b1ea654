/*
 * Checks the tracker for the review-and-confirm screen. track() builds the tracker from a fixed
 * card selection, a settings lambda that returns the given preference, and a 2.00 discount for
 * campaign-7. It then returns the resulting Track, whose data map the tests inspect.
 */
package com.mercadopago.android.px.tracking.internal.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mercadopago.android.px.addons.model.Track;
import com.mercadopago.android.px.internal.repository.PaymentSettingRepository;
import com.mercadopago.android.px.internal.repository.UserSelectionRepository;
import com.mercadopago.android.px.model.CheckoutPreference;
import com.mercadopago.android.px.model.DiscountConfigurationModel;
import com.mercadopago.android.px.model.Item;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReviewAndConfirmViewTrackerTest {

    /**
     * The card id card-1 is also the one entry in the set passed first to the tracker, and the
     * test expects has_esc to be true for this selection.
     */
    private static final UserSelectionRepository CARD = new UserSelectionRepository() {
        public String getPaymentMethodId() { return "visa"; }
        public String getPaymentTypeId() { return "credit_card"; }
        public String getCardId() { return "card-1"; }
    };

    private static Track track(CheckoutPreference preference) {
        // PaymentSettingRepository is written as a lambda, so it has one abstract method. The
        // lambda returns whatever preference the test passes in, null included.
        PaymentSettingRepository settings = () -> preference;
        return new ReviewAndConfirmViewTracker(Collections.singleton("card-1"), CARD, settings,
                new DiscountConfigurationModel(new BigDecimal("2.00"), "campaign-7", true)).getTrack();
    }

    @Test
    public void trackHoldsThePathAndTheReviewData() {
        Track track = track(new CheckoutPreference(Arrays.asList(
                new Item("ride", 1, new BigDecimal("12.00")), new Item("toll", 2, new BigDecimal("1.50")))));
        assertEquals(ReviewAndConfirmViewTracker.PATH, track.getPath());
        // 1 × 12.00 plus 2 × 1.50 gives 15.00, so the expected total is the item sum without the
        // 2.00 discount. BigDecimal.equals also compares scale, so the total must carry two
        // decimals.
        assertEquals(new BigDecimal("15.00"), track.getData().get("total_amount"));
        assertEquals(2, ((List<?>) track.getData().get("items")).size());
        assertEquals(true, ((Map<?, ?>) track.getData().get("payment_method")).get("has_esc"));
        assertEquals("campaign-7", ((Map<?, ?>) track.getData().get("discount")).get("campaign_id"));
    }

    @Test
    public void withoutACheckoutPreferenceOnlyThePathIsTracked() {
        // A null preference is expected to leave the data map empty while the path is still set.
        Track track = track(null);
        assertEquals(ReviewAndConfirmViewTracker.PATH, track.getPath());
        assertTrue(track.getData().isEmpty());
    }
}
