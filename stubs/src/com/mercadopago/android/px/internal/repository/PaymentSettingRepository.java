package com.mercadopago.android.px.internal.repository;

import com.mercadopago.android.px.model.CheckoutPreference;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses.
 */
public interface PaymentSettingRepository {
    CheckoutPreference getCheckoutPreference();
}
