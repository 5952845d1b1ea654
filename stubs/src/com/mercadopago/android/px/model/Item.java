package com.mercadopago.android.px.model;

import java.math.BigDecimal;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses.
 */
public class Item {

    private final String id;
    private final int quantity;
    private final BigDecimal unitPrice;

    public Item(String id, int quantity, BigDecimal unitPrice) {
        this.id = id;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
    }

    public String getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }
}
