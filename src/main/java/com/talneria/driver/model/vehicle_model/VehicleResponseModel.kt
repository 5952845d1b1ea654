/*
 * Gson-mapped wrapper holding a list of Vehicle records and a message; absent keys leave nulls.
 */
package com.talneria.driver.model.vehicle_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VehicleResponseModel {
    @SerializedName("vehicles")
    @Expose
    var vehicles: List<Vehicle>? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
}
