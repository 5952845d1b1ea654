/*
 * Lists the driver's vehicles and lets them select, delete or finish documents for one.
 * callGetVehicleApi fetches the list with a GET and hands it to the adapter. Row taps come back
 * through rvItemClick, which calls selDelVehicle to POST a select or delete and then reloads the
 * list. On a 401, each request passes a tag object to refreshAccessToken, and refreshTokenResponse
 * reads that tag to replay the call. The progress loader is shown before each request, and a 401
 * hands control to the token refresh.
 */
package com.talneria.driver.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver._base.BaseActivity
import com.talneria.driver.model.vehicle_model.Vehicle
import kotlinx.android.synthetic.main.activity_switch_vehicle.*
import org.json.JSONObject

class SwitchVehicleActivity : BaseActivity(), IRvItemClickInterface,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in setupRv, which has to run before callGetVehicleApi because every response writes
     * into its dataList.
     */
    lateinit var adapter: SwitchVehicleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so its views exist before the base class's
        // onCreate and the setup below run.
        setContentView(R.layout.activity_switch_vehicle)
        super.onCreate(savedInstanceState)

        setupRv()
        callGetVehicleApi()
        swipe_refresh.setOnRefreshListener(this)
        btn_add_new_vehicle.setOnClickListener { startActivity(Intent(this, AddVehicleActivity::class.java)) }
    }

    /**
     * Replays a call by the "tag" key of the object built in the 401 branches below. The
     * selDelVehicle tag also carries the endpoint and vehicle id. An unknown tag does nothing, and
     * a missing key throws into the empty catch.
     */
    override fun refreshTokenResponse(tokenObj: JSONObject) {
        try {
            when (tokenObj.getString("tag")) {
                "callGetVehicleApi" -> callGetVehicleApi()
                "selDelVehicle" -> {
                    val endPoint = tokenObj.getString("endPoint")
                    val vehicleID = tokenObj.getString("vehicleID")
                    selDelVehicle(endPoint, vehicleID)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.switch_vehicle)
    }

    private fun setupRv() {
        adapter = SwitchVehicleAdapter(this, this, null)
        recycler_view_vehicle.layoutManager = LinearLayoutManager(this)
        recycler_view_vehicle.adapter = adapter
    }

    /**
     * Reloads the whole list. It runs on start, on pull-to-refresh, after each successful select
     * or delete, and on a 401 replay.
     */
    private fun callGetVehicleApi() {
        progressLoader.show()
        val listener = Response.Listener<JSONObject> { response: JSONObject ->
            progressLoader.dismiss()
            // Clears the pull-to-refresh spinner on success and on error, since onRefresh uses
            // this same call.
            stopRefresh()
            // The anonymous TypeToken subclass keeps the generic List<Vehicle> type that Gson
            // needs despite erasure.
            val type = object : TypeToken<List<Vehicle?>?>() {}.type
            adapter.dataList =
                Gson().fromJson(response.getJSONArray("vehicles").toString(), type)
            adapter.notifyDataSetChanged()
        }

        val errorListener = Response.ErrorListener { error ->
            progressLoader.dismiss()

            stopRefresh()
            // With a response body, the HTTP status picks the message. With no response or no
            // body, the branch after ?: picks it by Volley error class.
            error.networkResponse?.data?.let {
                try {
                    // The body must parse as JSON before any status is checked. A non-JSON body,
                    // even on 401 or 503, lands in the outer catch and shows the generic message.
                    val errorObj = JSONObject(String(it))

                    when (error.networkResponse.statusCode) {
                        400, 405, 500 -> {
                            try {
                                displayMessage(errorObj.getString("message"))
                            } catch (e: Exception) {
                                displayMessage(getString(R.string.something_went_wrong))
                            }
                        }

                        401 -> {
                            val tagObj = JSONObject().put("tag", "callGetVehicleApi")
                            refreshAccessToken(tagObj)
                        }

                        422 -> {
                            // The 422 body goes through DriverApplication.trimMessage, and a null
                            // or empty result falls back to the retry message.
                            val json = DriverApplication.trimMessage(String(it))
                            if (json != "" && json != null) {
                                displayMessage(json)
                            } else {
                                displayMessage(getString(R.string.please_try_again))
                            }
                        }

                        503 -> {
                            displayMessage(getString(R.string.server_down))
                        }

                        else -> {
                            displayMessage(getString(R.string.please_try_again))
                        }
                    }
                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                }
            } ?: when (error) {
                is NoConnectionError -> displayMessage(getString(R.string.oops_connect_your_internet))
                is NetworkError -> displayMessage(getString(R.string.oops_connect_your_internet))
                is TimeoutError -> displayMessage(getString(R.string.please_try_again))
                else -> {}
            }
        }

        val jsonObjectRequest = object : JsonObjectRequest(
            Method.GET,
            "https://rides.example/api/provider/get-vehicles",
            null,
            listener,
            errorListener
        ) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["X-Requested-With"] = "XMLHttpRequest"
                // The token is read when Volley asks for headers, so a request rebuilt after a
                // token refresh sends whatever token is stored then.
                headers["Authorization"] = "Bearer " + SharedHelper
                    .getKey(
                        this@SwitchVehicleActivity,
                        "access_token"
                    )
                return headers
            }
        }

        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    /**
     * Posts {"vehicle_id": id} to the endpoint it is given. That string decides between select and
     * delete, and whether vehicle details are saved.
     */
    private fun selDelVehicle(endPoint: String, vehicleID: String) {
        progressLoader.show()
        val jsonObject = JSONObject()
        jsonObject.put("vehicle_id", vehicleID)

        val listener = Response.Listener<JSONObject> { response: JSONObject ->
            callGetVehicleApi()
            displayMessage(response.getString("message"))
            // Only a select saves the vehicle's model, number, service type name and map icon in
            // SharedHelper; a delete just reloads. The full URL is compared, so it must match the
            // literal passed from rvItemClick.
            if (endPoint == "https://rides.example/api/provider/select-vehicle") {
                SharedHelper.putKey(
                    this,
                    "service_model",
                    response.getJSONObject("vehicle").getString("service_model")
                )
                SharedHelper.putKey(
                    this,
                    "service_number",
                    response.getJSONObject("vehicle").getString("service_number")
                )
                SharedHelper.putKey(
                    this,
                    "service_name",
                    response.getJSONObject("vehicle").getJSONObject("service_type")
                        .getString("name")
                )
                SharedHelper.putKey(
                    this,
                    "map_icon",
                    response.getJSONObject("vehicle").getJSONObject("service_type")
                        .getString("map_icon")
                )
            }
        }

        // Same status handling as the list load, but the refresh spinner is left alone.
        val errorListener = Response.ErrorListener { error ->
            progressLoader.dismiss()
            error.networkResponse?.data?.let {
                try {
                    val errorObj = JSONObject(String(it))
                    when (error.networkResponse.statusCode) {
                        400, 405, 500 -> {
                            try {
                                displayMessage(errorObj.getString("message"))
                            } catch (e: Exception) {
                                displayMessage(getString(R.string.something_went_wrong))
                            }
                        }

                        401 -> {
                            val tagObj = JSONObject().put("tag", "selDelVehicle")
                                .put("endPoint", endPoint)
                                .put("vehicleID", vehicleID)
                            refreshAccessToken(tagObj)
                        }

                        422 -> {
                            val json = DriverApplication.trimMessage(String(it))
                            if (json != "" && json != null) {
                                displayMessage(json)
                            } else {
                                displayMessage(getString(R.string.please_try_again))
                            }
                        }

                        503 -> {
                            displayMessage(getString(R.string.server_down))
                        }

                        else -> {
                            displayMessage(getString(R.string.please_try_again))
                        }
                    }
                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                }
            } ?: when (error) {
                is NoConnectionError -> displayMessage(getString(R.string.oops_connect_your_internet))
                is NetworkError -> displayMessage(getString(R.string.oops_connect_your_internet))
                is TimeoutError -> displayMessage(getString(R.string.please_try_again))
                else -> {}
            }
        }

        val jsonObjReq = object : JsonObjectRequest(
            Method.POST,
            endPoint,
            jsonObject,
            listener,
            errorListener
        ) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {

                val headers: MutableMap<String, String> = HashMap()
                headers["X-Requested-With"] = "XMLHttpRequest"
                headers["Authorization"] = "Bearer " + SharedHelper
                    .getKey(
                        this@SwitchVehicleActivity,
                        "access_token"
                    )
                return headers
            }
        }

        DriverApplication.getInstance().addToRequestQueue(jsonObjReq)
    }

    /**
     * A tap on btn_delete deletes the vehicle. Any other tap on a vehicle with isApproved == 0
     * opens UploadDocumentActivity with "vid" set to its id. Otherwise a vehicle with isSelected
     * == 0 is selected, so isApproved 1 with isSelected 0 posts to select-vehicle. Tapping the
     * already selected vehicle does nothing.
     */
    override fun rvItemClick(dataObj: Vehicle?, viewId: Int) {
        if (viewId == R.id.btn_delete) {
            selDelVehicle(
                "https://rides.example/api/provider/delete-vehicle",
                dataObj?.id.toString()
            )
        } else {
            if (dataObj != null && dataObj.isApproved == 0) {
                startActivity(
                    Intent(
                        this,
                        UploadDocumentActivity::class.java
                    ).putExtra("vid", dataObj.id.toString()).putExtra("showMainActivity", true)
                )
            } else {
                if (dataObj != null && dataObj.isSelected == 0) {
                    selDelVehicle(
                        "https://rides.example/api/provider/select-vehicle",
                        dataObj.id.toString()
                    )
                }
            }
        }
    }

    override fun onRefresh() {
        callGetVehicleApi()
    }

    /**
     * Only clears the spinner when it is showing, so calling it after a load that did not start
     * from a pull changes nothing.
     */
    fun stopRefresh() {
        if (swipe_refresh.isRefreshing) {
            swipe_refresh.isRefreshing = false
        }
    }
}
