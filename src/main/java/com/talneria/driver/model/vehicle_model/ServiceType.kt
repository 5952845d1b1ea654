/*
 * Service type that carries only a name, which Gson reads from the name key.
 */
package com.talneria.driver.model.vehicle_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServiceType {

    @SerializedName("name")
    @Expose
    var name: String? = null
}
