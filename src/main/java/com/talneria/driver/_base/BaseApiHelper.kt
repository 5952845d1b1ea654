/*
 * Renews the stored bearer token with a POST and hands control back to the subclass through two
 * abstract hooks. On success the new access_token and token_type are saved in SharedHelper, and
 * refreshTokenResponse receives the same tokenObj the caller passed in, so a subclass can use it
 * to decide which request to repeat. Failures are reported through displayMessage or end in a
 * return to the start screen.
 */
package com.talneria.driver._base

import android.app.Activity
import android.content.Context
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonObjectRequest
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver.Utilities.Utilities
import org.json.JSONObject

abstract class BaseApiHelper  {

    fun refreshAccessToken(context: Context,tokenObj: JSONObject) {
        // The header value is built once here from the token stored before the refresh, and
        // getHeaders reuses it.
        val access_token = "Bearer " + SharedHelper.getKey(context, "access_token")

        val jsonObjectRequest = object : JsonObjectRequest(Method.POST, "https://rides.example/api/provider/refresh/token" , null,
                Response.Listener { response ->
                    SharedHelper.putKey(context, "access_token", response.optString("access_token"))
                    SharedHelper.putKey(context, "token_type", "Bearer")
                    refreshTokenResponse(tokenObj)
                },
                Response.ErrorListener { error ->
                    if (error is NoConnectionError || error is NetworkError) {
                        displayMessage(context.getString(R.string.oops_connect_your_internet))
                    } else if (error is TimeoutError) {
                        displayMessage(context.getString(R.string.please_try_again))
                    } else {
                        // Token could not be refreshed: send the user back to the start screen
                        val networkResponse = error.networkResponse
                        // Other statuses, and errors with no response, end silently; the cast
                        // means context must be an Activity here.
                        if (networkResponse != null && (networkResponse.statusCode == 400 || networkResponse.statusCode == 500 || networkResponse.statusCode == 401)) {
                            Utilities.GoToBeginActivity(context as Activity)
                        }
                    }
                }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["X-Requested-With"] = "XMLHttpRequest"
                headers["Authorization"] = access_token
                return headers
            }
        }

        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }
    abstract fun refreshTokenResponse(tokenObj: JSONObject)

    abstract fun displayMessage(toastString: String?)
}
