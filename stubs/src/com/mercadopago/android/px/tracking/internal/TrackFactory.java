package com.mercadopago.android.px.tracking.internal;

import com.mercadopago.android.px.addons.model.Track;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses.
 */
public final class TrackFactory {

    public static Track.Builder withView(String path) {
        return new Track.Builder(path);
    }
}
