package com.mercadopago.android.px.tracking.internal.model;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses.
 */
public class DiscountInfo {

    private final Map<String, Object> values = new HashMap<>();

    /** Null when there is no discount to report. */
    public static DiscountInfo with(BigDecimal discount, String campaign, boolean available) {
        if (discount == null) {
            return null;
        }
        DiscountInfo info = new DiscountInfo();
        info.values.put("amount_off", discount);
        info.values.put("campaign_id", campaign);
        info.values.put("is_available", available);
        return info;
    }

    public Map<String, Object> toMap() {
        return values;
    }
}
