/*
 * Drives the negotiated-price request screen. On construction it hides the normal booking layout,
 * shows the offer layout, and binds a CustomerRequestAdapter to the offer list with this helper as
 * its click callback. A click sends the JSON either to the skip endpoint or to the send-offer
 * endpoint, each as a Volley POST carrying a bearer token that is read when the request is sent.
 * Errors become snackbar or toast messages. On a 401, a tagged copy of the payload goes to
 * refreshAccessToken, and refreshTokenResponse uses that tag to repeat the same call.
 */
package com.talneria.driver.price_negot_module

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver._base.BaseApiHelper
import com.talneria.driver.price_negot_module.adapter.CustomerRequestAdapter
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

/**
 * Both arguments default to null. Without rootView, no view is touched and adapter stays
 * uninitialized, so reading it would throw UninitializedPropertyAccessException.
 */
class CustomerOfferHelper(
    var context: Context? = null,
    var rootView: View? = null
) : BaseApiHelper(), ProviderOfferClick {

    /**
     * Assigned only in setUpRv, and only when rootView is non-null.
     */
    lateinit var adapter: CustomerRequestAdapter

    init {
        setUpRv()
        setupIndriveMode()
    }

    private fun setupIndriveMode() {
        rootView?.let {
            // Both IDs must exist under rootView. Otherwise findViewById returns null and setting
            // visibility on it throws.
            it.findViewById<ScrollView>(R.id.bookingReqLayNormal).visibility = View.GONE
            it.findViewById<LinearLayout>(R.id.bookingReqLayIndrive).visibility = View.VISIBLE
        }
    }

    private fun setUpRv() {
        rootView?.let { view ->
            adapter = CustomerRequestAdapter(
                view.context,
                null,
                this
            )
            view.findViewById<RecyclerView>(R.id.driverOfferRv).run {
                layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
                itemAnimator = DefaultItemAnimator()
                // The qualified this is required because inside run, a plain adapter would refer
                // to the RecyclerView's own adapter property.
                adapter = this@CustomerOfferHelper.adapter
            }
        }
    }

    /**
     * getBoolean throws JSONException when skip_request is neither a boolean nor the string true
     * or false, and the annotation declares that.
     */
    @Throws(JSONException::class)
    override fun onOfferClick(offerObject: JSONObject) {

        // if offerObject has "request_id" and a true "skip_request" we are going to skip the request else we are going to make a new offer
        if (offerObject.has("request_id") && offerObject.has("skip_request") &&
            offerObject.getBoolean("skip_request")
        ) {
            // The return stops a skip from also sending an offer.
            skipRequest(offerObject)
            return
        }

        // Any other payload, including one with skip_request false or without request_id, is sent
        // as an offer.
        sendProviderOffer(offerObject)
    }


    /**
     * Posts offerObject unchanged as the JSON body to the send-offer endpoint.
     */
    private fun sendProviderOffer(offerObject: JSONObject) {
        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Method.POST,
                "https://ride-service.example/api/provider/send-offer",
                offerObject,
                Response.Listener { response ->
                    Log.v("sendProviderOffer", response.toString())
                    if (response != null) {
                        // optString gives an empty string, not null, when message is missing, so a
                        // message is always displayed, possibly empty.
                        val message = response.optString("message")
                        message?.let { displayMessage(it) }
                    }
                },
                Response.ErrorListener { error ->
                    when {
                        // Connection failures and timeouts are matched by error type before any
                        // status code is read.
                        error is NoConnectionError ->
                            displayMessage(context?.getString(R.string.oops_connect_your_internet))
                        error is NetworkError ->
                            displayMessage(context?.getString(R.string.oops_connect_your_internet))
                        error is TimeoutError ->
                            displayMessage(context?.getString(R.string.please_try_again))
                        // Reached only when the error carries response data. A null
                        // networkResponse or null data falls to the final else.
                        error.networkResponse?.data != null -> {
                            when (error.networkResponse.statusCode) {
                                // The raw body is passed to trimMessage. A non-empty result is
                                // shown, and the labelled return skips the generic fallback below
                                // it.
                                400, 403, 405 -> {
                                    val json = String(
                                        error.networkResponse.data,
                                        Charsets.UTF_8
                                    )
                                    DriverApplication.trimMessage(json).takeIf { it.isNotEmpty() }?.let { message ->
                                        displayMessage(message)
                                        return@ErrorListener
                                    }
                                    displayMessage(context?.getString(R.string.something_went_wrong))
                                }
                                // Unlike the 400 branch, this one uses isNotBlank, so a body that
                                // trims to whitespace alone also falls back to the retry text.
                                422 -> {
                                    val json = DriverApplication.trimMessage(
                                        String(
                                            error.networkResponse.data,
                                            Charsets.UTF_8
                                        )
                                    )
                                    if (json.isNotBlank()) {
                                        displayMessage(json)
                                    } else {
                                        displayMessage(context?.getString(R.string.please_try_again))
                                    }
                                }
                                // With a context, the original payload is wrapped under the tag
                                // sendProviderOffer so refreshTokenResponse can resend it after
                                // the token refresh. With a null context, nothing is shown.
                                401 -> {
                                    context?.let {
                                        refreshAccessToken(
                                            it,
                                            JSONObject()
                                                .put("tag", "sendProviderOffer")
                                                .putOpt("offerObject", offerObject)
                                        )
                                        return@ErrorListener
                                    }
                                }
                                503 -> {
                                    displayMessage(context?.getString(R.string.server_down))
                                }
                                // Handled like 400: the server's trimmed message is shown when it
                                // is non-empty.
                                500 -> {
                                    val json = String(
                                        error.networkResponse.data,
                                        Charsets.UTF_8
                                    )
                                    DriverApplication.trimMessage(json).takeIf { it.isNotEmpty() }?.let { message ->
                                        displayMessage(message)
                                        return@ErrorListener
                                    }
                                    displayMessage(context?.getString(R.string.something_went_wrong))
                                }
                                else -> {
                                    // Every other status, for example 404 or 502, shows the retry
                                    // text.
                                    displayMessage(context?.getString(R.string.please_try_again))
                                }
                            }
                        }
                        else -> {
                            // Any other error that has no response data shows the generic failure
                            // text.
                            displayMessage(context?.getString(R.string.something_went_wrong))
                        }
                    }
                }) {

                // Headers are built on each send, so a resend reads whatever access_token is
                // stored at that moment.
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["X-Requested-With"] = "XMLHttpRequest"
                    headers["Authorization"] = authToken
                    return headers
                }
            }

        // Queued on the application-wide request queue, which calls the listeners above.
        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    /**
     * Mirrors sendProviderOffer against the skip endpoint, including the resend after a 401.
     */
    private fun skipRequest(offerObject: JSONObject) {

        // Same flow and headers as sendProviderOffer, but with its own endpoint, log tag and 401
        // tag.
        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Method.POST,
                "https://ride-service.example/api/provider/skip-request",
                offerObject,
                Response.Listener { response ->
                    Log.v("skipOffer", response.toString())
                    if (response != null) {
                        val message = response.optString("message")
                        message?.let { displayMessage(it) }
                    }
                },

                Response.ErrorListener { error ->
                    when {
                        error is NoConnectionError ->
                            displayMessage(context?.getString(R.string.oops_connect_your_internet))
                        error is NetworkError ->
                            displayMessage(context?.getString(R.string.oops_connect_your_internet))
                        error is TimeoutError ->
                            displayMessage(context?.getString(R.string.please_try_again))
                        error.networkResponse?.data != null -> {
                            when (error.networkResponse.statusCode) {
                                // The server's message is not shown here.
                                400, 403, 405, 500 ->
                                    displayMessage(context?.getString(R.string.something_went_wrong))
                                // 422 is the only status here whose body is read and shown.
                                422 -> {
                                    val json = DriverApplication.trimMessage(
                                        String(
                                            error.networkResponse.data,
                                            Charsets.UTF_8
                                        )
                                    )
                                    if (json.isNotBlank()) {
                                        displayMessage(json)
                                    } else {
                                        displayMessage(context?.getString(R.string.please_try_again))
                                    }
                                }
                                // The tag skipRequest makes refreshTokenResponse resend through
                                // this method, not through sendProviderOffer.
                                401 -> {
                                    context?.let {
                                        refreshAccessToken(
                                            it,
                                            JSONObject()
                                                .put("tag", "skipRequest")
                                                .putOpt("offerObject", offerObject)
                                        )
                                        return@ErrorListener
                                    }
                                }
                                503 -> {
                                    displayMessage(context?.getString(R.string.server_down))
                                }
                                else -> {
                                    displayMessage(context?.getString(R.string.please_try_again))
                                }
                            }
                        }
                        else -> {
                            displayMessage(context?.getString(R.string.something_went_wrong))
                        }
                    }
                }) {

                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["X-Requested-With"] = "XMLHttpRequest"
                    headers["Authorization"] = authToken
                    return headers
                }
            }

        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    /**
     * Recomputed on every read, not cached, so it always reflects the current stored access_token.
     */
    val authToken: String
        get() = "Bearer " + SharedHelper.getKey(context, "access_token")

    /**
     * Reads back the object built in a 401 branch and repeats the matching call with its stored
     * offerObject. An unknown tag does nothing, and a missing tag or offerObject makes getString
     * or getJSONObject throw JSONException.
     */
    override fun refreshTokenResponse(tokenObj: JSONObject) {
        when (tokenObj.getString("tag")) {
            "sendProviderOffer" -> {
                val offerObject = tokenObj.getJSONObject("offerObject")
                sendProviderOffer(offerObject)
            }
            "skipRequest" -> {
                val offerObject = tokenObj.getJSONObject("offerObject")
                skipRequest(offerObject)
            }
        }
    }

    /**
     * Callers pass context?.getString results, so a null message is shown as an empty string.
     */
    override fun displayMessage(toastString: String?) {
        rootView?.let { view ->
            val snackbar = Snackbar.make(view, toastString ?: "", Snackbar.LENGTH_SHORT)
                .setAction("Action", null)
                .setTextColor(Color.WHITE)

            val sbView = snackbar.view
            // context!! throws if context is null while rootView is set.
            sbView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
            snackbar.show()
        } ?: run {
            // Used only when rootView is null.
            Toast.makeText(context, toastString ?: "", Toast.LENGTH_SHORT).show()
        }
    }
}
