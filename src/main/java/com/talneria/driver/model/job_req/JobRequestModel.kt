/*
 * Holds one job request decoded from JSON, with each property mapped to its snake_case key by Gson
 * annotations and also marked for kotlinx serialization. Every property is nullable and starts as
 * null, so keys missing from the payload stay null. Fields whose JSON type can vary are typed Any
 * and marked @Contextual.
 */
package com.talneria.driver.model.job_req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable

class JobRequestModel {

    @SerializedName("booking_id")
    @Expose
     var bookingId: String? = null

    /**
     * Gson fills an Any field with the natural JSON type. A number such as 120 arrives as Double
     * 120.0, a string stays a String, and an object becomes a map, so readers must check the type
     * before using it.
     */
    @SerializedName("driver_amount")
    @Expose
    @Contextual
    var driver_amount: Any? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("user_id")
    @Expose
    var userId: Int? = null

    @SerializedName("current_provider_id")
    @Expose
    var currentProviderId: Int? = null

    @SerializedName("provider_id")
    @Expose
    var providerId: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("cancel_reason")
    @Expose
    @Contextual
    var cancelReason: Any? = null

    @SerializedName("cancelled_by")
    @Expose
    var cancelledBy: String? = null

    /**
     * This field is declared Int, so a decimal JSON value here, such as 12.5, makes Gson fail the
     * whole parse instead of leaving the field null.
     */
    @SerializedName("otp")
    @Expose
    var otp: Int? = null

    @SerializedName("assigned_at")
    @Expose
    var assignedAt: String? = null

    @SerializedName("schedule_at")
    @Expose
    @Contextual
    var scheduleAt: Any? = null

    @SerializedName("started_at")
    @Expose
    @Contextual
    var startedAt: Any? = null

    @SerializedName("finished_at")
    @Expose
    @Contextual
    var finishedAt: Any? = null

    @SerializedName("deleted_at")
    @Expose
    @Contextual
    var deletedAt: Any? = null

    @SerializedName("s_address")
    @Expose
    var sAddress: String? = null

    // Coordinates are only filled in by Gson; they have no accessors.
    @SerializedName("s_latitude")
    @Expose
    private var sLatitude: Double? = null

    @SerializedName("s_longitude")
    @Expose
    private var sLongitude: Double? = null

    @SerializedName("d_address")
    @Expose
    var dAddress: String? = null

    @SerializedName("d_latitude")
    @Expose
    private var dLatitude: Double? = null

    @SerializedName("d_longitude")
    @Expose
    private var dLongitude: Double? = null

    @SerializedName("route_key")
    @Expose
    var routeKey: String? = null

    @SerializedName("use_wallet")
    @Expose
    @Contextual
    var useWallet: Any? = null

    @SerializedName("travel_time")
    @Expose
    @Contextual
    var travelTime: Any? = null

    @SerializedName("request_category")
    @Expose
    var requestCategory: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("specialNote")
    @Expose
    var specialNote: String? = null

    @SerializedName("service_type_id")
    @Expose
    var serviceTypeId: Int? = null

    @SerializedName("track_longitude")
    @Expose
    var trackLongitude: Double? = null

    @SerializedName("track_latitude")
    @Expose
    var trackLatitude: Double? = null

    @SerializedName("track_distance")
    @Expose
    var trackDistance: Int? = null

    @SerializedName("is_track")
    @Expose
    var isTrack: String? = null

    @SerializedName("distance")
    @Expose
    var distance: Double? = null

    @SerializedName("time_left_to_respond")
    @Expose
    var timeLeftToRespond: Int? = null

    @SerializedName("payment_mode")
    @Expose
    var paymentMode: String? = null

    @SerializedName("paid")
    @Expose
    var paid: Int? = null

    @SerializedName("amount")
    @Expose
    var amount: Double? = null

    @SerializedName("provider_rated")
    @Expose
    var providerRated: Int? = null

    @SerializedName("user_rated")
    @Expose
    var userRated: Int? = null

    @SerializedName("tip_amount")
    @Expose
    @Contextual
    var tipAmount: Any? = null

    @SerializedName("returntrip")
    @Expose
    var returntrip: Int? = null

    @SerializedName("surge")
    @Expose
    var surge: Int? = null

    @SerializedName("user")
    @Expose
    var user: User? = null

    /**
     * Unlike user, provider is untyped, so a nested JSON object lands here as a map rather than as
     * a model instance.
     */
    @SerializedName("provider")
    @Expose
    @Contextual
    var provider: Any? = null

    @SerializedName("only_pickup")
    @Expose
    var onlyPickup: Int? = null
}
