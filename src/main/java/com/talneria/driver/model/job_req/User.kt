/*
 * Customer name and picture that Gson fills from the first_name, last_name and picture keys. A key
 * that is absent leaves its field null.
 */
package com.talneria.driver.model.job_req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
class User {

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null
    @SerializedName("last_name")
    @Expose
    var lastName: String? = null
    @SerializedName("picture")
    @Expose
    var picture: String? = null
}
