package com.mercadopago.android.px.internal.repository;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses.
 */
public interface UserSelectionRepository {
    String getPaymentMethodId();

    String getPaymentTypeId();

    /** The selected card's id, or null when no card is selected. */
    String getCardId();
}
