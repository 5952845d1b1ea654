package com.mercadopago.android.px.tracking.internal.mapper;

import com.mercadopago.android.px.internal.repository.UserSelectionRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses.
 */
public class FromUserSelectionToAvailableMethod {

    private final Set<String> escCardIds;

    public FromUserSelectionToAvailableMethod(Set<String> escCardIds) {
        this.escCardIds = escCardIds;
    }

    public Map<String, Object> map(UserSelectionRepository selection) {
        Map<String, Object> method = new HashMap<>();
        method.put("payment_method_id", selection.getPaymentMethodId());
        method.put("payment_method_type", selection.getPaymentTypeId());
        method.put("has_esc", selection.getCardId() != null && escCardIds.contains(selection.getCardId()));
        return method;
    }
}
