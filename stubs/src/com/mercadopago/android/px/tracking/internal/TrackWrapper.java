package com.mercadopago.android.px.tracking.internal;

import com.mercadopago.android.px.addons.model.Track;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses.
 */
public abstract class TrackWrapper {
    public abstract Track getTrack();
}
