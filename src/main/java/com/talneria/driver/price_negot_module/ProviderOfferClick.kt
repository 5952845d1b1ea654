/*
 * Callback that takes an offer JSON; CustomerOfferHelper implements it to send or skip.
 */
package com.talneria.driver.price_negot_module

import org.json.JSONException
import org.json.JSONObject

interface ProviderOfferClick {
    @Throws(JSONException::class)
    fun onOfferClick(reqObject: JSONObject)
}
