/*
 * Builds a view-tracking event for one fixed screen path. The payload is built once, when the
 * object is created, from the selected payment method, the checkout items, the total amount and
 * the discount state, and is then flattened to a map. getTrack adds that map to the event only if
 * building it succeeded.
 */
package com.mercadopago.android.px.tracking.internal.views

import com.mercadopago.android.px.addons.model.Track
import com.mercadopago.android.px.internal.repository.PaymentSettingRepository
import com.mercadopago.android.px.internal.repository.UserSelectionRepository
import com.mercadopago.android.px.model.DiscountConfigurationModel
import com.mercadopago.android.px.tracking.internal.TrackFactory
import com.mercadopago.android.px.tracking.internal.TrackWrapper
import com.mercadopago.android.px.tracking.internal.mapper.FromItemToItemInfo
import com.mercadopago.android.px.tracking.internal.mapper.FromUserSelectionToAvailableMethod
import com.mercadopago.android.px.tracking.internal.model.DiscountInfo
import com.mercadopago.android.px.tracking.internal.model.ReviewAndConfirmData

class ReviewAndConfirmViewTracker(
    escCardIds: Set<String>,
    userSelectionRepository: UserSelectionRepository,
    paymentSettings: PaymentSettingRepository,
    discountModel: DiscountConfigurationModel) : TrackWrapper() {
    /**
     * Any exception while building the payload leaves data null, including the one thrown when
     * checkoutPreference is null.
     */
    private val data: Map<String, Any?>? = try {
        ReviewAndConfirmData(
            FromUserSelectionToAvailableMethod(escCardIds).map(userSelectionRepository),
            FromItemToItemInfo().map(paymentSettings.checkoutPreference!!.items),
            paymentSettings.checkoutPreference!!.totalAmount,
            with(discountModel) { DiscountInfo.with(discount, campaign, isAvailable) })
            .toMap()
    } catch (e: Exception) {
        null
    }

    override fun getTrack(): Track {
        val trackBuilder = TrackFactory.withView(PATH)
        // With data null, the event is still built for PATH, but it carries no payload.
        data?.let { trackBuilder.addData(it) }
        return trackBuilder.build()
    }

    companion object {
        const val PATH = "/px_checkout/review/traditional"
    }
}
