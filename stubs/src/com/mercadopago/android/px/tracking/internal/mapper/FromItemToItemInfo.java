package com.mercadopago.android.px.tracking.internal.mapper;

import com.mercadopago.android.px.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of a small stand-in for the Mercado Pago checkout SDK (not served here), holding what
 * ReviewAndConfirmViewTracker uses.
 */
public class FromItemToItemInfo {

    public List<Map<String, Object>> map(List<Item> items) {
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Item item : items) {
            Map<String, Object> info = new HashMap<>();
            info.put("id", item.getId());
            info.put("quantity", item.getQuantity());
            info.put("unit_price", item.getUnitPrice());
            infos.add(info);
        }
        return infos;
    }
}
