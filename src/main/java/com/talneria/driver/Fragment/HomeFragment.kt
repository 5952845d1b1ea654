/*
 * When its view is created, it asks the host MainActivity to run its status check. Only when the
 * stored negotiation_module flag is "1" does it build a CustomerOfferHelper over the view and
 * fetch pending requests through the shared Volley queue. A 401 answer starts a token refresh
 * tagged getPendingRequests, and refreshTokenResponse repeats the fetch when that tag comes back.
 */
package com.talneria.driver.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonObjectRequest
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver.activity.MainActivity
import com.talneria.driver.price_negot_module.CustomerOfferHelper
import org.json.JSONObject

/**
 * The home screen. With negotiation_module on it lists the customers' pending ride requests,
 * with their offers, in place of the normal booking view.
 */
class HomeFragment : BaseFragment() {

    private var customerOfferHelper: CustomerOfferHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.statusCheck()
        // An unset flag reads as empty, so the module stays off unless the value is exactly "1";
        // customerOfferHelper then stays null and the success listener's safe calls do nothing.
        if (SharedHelper.getKey(context, "negotiation_module") == "1") {
            customerOfferHelper = CustomerOfferHelper(context, view)
            getPendingRequests()
        }
    }

    private fun getPendingRequests() {
        val jsonObjectRequest = object : JsonObjectRequest(
            Request.Method.GET, "https://ride-service.example/api/provider/requests/pending", null,
            Response.Listener { response ->
                customerOfferHelper?.adapter?.updateList(response.optJSONArray("requests"))
            },
            Response.ErrorListener { error ->
                if (error.networkResponse?.statusCode == 401) {
                    // The 401 check comes first because it reads the status code, while the other
                    // branches go by error class; the tag routes the refresh result back to this
                    // fetch.
                    refreshAccessToken(JSONObject().put("tag", "getPendingRequests"))
                } else if (error is NetworkError) {
                    displayMessage(getString(R.string.oops_connect_your_internet))
                } else if (error is TimeoutError) {
                    displayMessage(getString(R.string.please_try_again))
                } else {
                    displayMessage(getString(R.string.something_went_wrong))
                }
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["X-Requested-With"] = "XMLHttpRequest"
                // getHeaders runs when Volley sends the request, so getAuthToken is called again
                // for each fetch, including the retry after a refresh.
                headers["Authorization"] = getAuthToken()
                return headers
            }
        }
        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    override fun getToolbarTitle(): String = getString(R.string.home)

    override fun refreshTokenResponse(tokenObj: JSONObject?) {
        if (tokenObj?.optString("tag") == "getPendingRequests") {
            getPendingRequests()
        }
    }
}
