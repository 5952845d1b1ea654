/*
 * Gson-mapped response carrying a status, a message and a list of notifications; any key missing
 * from the JSON leaves its field null.
 */
package com.talneria.driver.model.notif_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotifModel {

    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    @SerializedName("notifications")
    @Expose
    var notifications: List<Notification>? = null

}
