package com.mercadopago.android.px.tracking.internal.model;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses.
 */
public class ReviewAndConfirmData {

    private final Map<String, Object> values = new HashMap<>();

    public ReviewAndConfirmData(Map<String, Object> availableMethod, List<Map<String, Object>> items,
            BigDecimal totalAmount, DiscountInfo discount) {
        values.put("payment_method", availableMethod);
        values.put("items", items);
        values.put("total_amount", totalAmount);
        values.put("discount", discount == null ? null : discount.toMap());
    }

    public Map<String, Object> toMap() {
        return values;
    }
}
