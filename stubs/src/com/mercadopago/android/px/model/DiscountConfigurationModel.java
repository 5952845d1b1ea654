package com.mercadopago.android.px.model;

import java.math.BigDecimal;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses. The discount is its amount off and the campaign its id.
 */
public class DiscountConfigurationModel {

    private final BigDecimal discount;
    private final String campaign;
    private final boolean available;

    public DiscountConfigurationModel(BigDecimal discount, String campaign, boolean available) {
        this.discount = discount;
        this.campaign = campaign;
        this.available = available;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public String getCampaign() {
        return campaign;
    }

    public boolean isAvailable() {
        return available;
    }
}
