/*
 * Gson-mapped vehicle record that links a provider to a service type and carries selection and
 * approval flags plus a nested ServiceType. Every field is nullable and stays null when its key is
 * absent from the JSON.
 */
package com.talneria.driver.model.vehicle_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Vehicle {

    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("provider_id")
    @Expose
    var providerId: Int? = null
    @SerializedName("service_type_id")
    @Expose
    var serviceTypeId: Int? = null
    @SerializedName("service_model")
    @Expose
    var serviceModel: String? = null
    @SerializedName("service_number")
    @Expose
    var serviceNumber: String? = null
    /**
     * Kept as a nullable Int exactly as serialized; nothing here converts it to a Boolean.
     */
    @SerializedName("is_selected")
    @Expose
    var isSelected: Int? = null
    @SerializedName("is_approved")
    @Expose
    var isApproved: Int? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("service_type")
    @Expose
    var serviceType: ServiceType? = null

}
