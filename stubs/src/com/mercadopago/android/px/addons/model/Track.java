package com.mercadopago.android.px.addons.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses.
 */
public final class Track {

    private final String path;
    private final Map<String, Object> data;

    private Track(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public static final class Builder {
        private final String path;
        private final Map<String, Object> data = new HashMap<>();

        public Builder(String path) {
            this.path = path;
        }

        public Builder addData(Map<String, ?> values) {
            data.putAll(values);
            return this;
        }

        public Track build() {
            return new Track(path, data);
        }
    }
}
