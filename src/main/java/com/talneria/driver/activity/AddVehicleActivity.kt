/*
 * Screen where a driver registers a new vehicle: it loads service types into a spinner, validates
 * the form, posts the vehicle and then opens document upload for it. getServices fills two
 * parallel arrays, names for the spinner and ids for the request, and keeps serviceid in step with
 * the selection. The add button runs isParamValid, then addVehicleApi, which builds its body from
 * getVehicleParam. A success goes to handleVehicleAddResp, while a 401 asks for a token refresh
 * tagged addVehicleApi, and refreshTokenResponse replays the request when that tag comes back.
 */
package com.talneria.driver.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonObjectRequest
import com.talneria.driver.API.RetrofitClient
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.Models.Servicelistresponse
import com.talneria.driver.R
import com.talneria.driver._base.BaseActivity
import java.nio.charset.Charset
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddVehicleActivity: BaseActivity()
{
    /**
     * Id of the chosen service type; it stays null until the service list arrives, and a null
     * value leaves service_type_id out of the body because JSONObject.put removes a key given
     * null.
     */
    private var serviceid: String?= null
    /**
     * Names and ids share an index, so spinner position i maps to totalservicesid[i].
     */
    private lateinit var totalservices: Array<String?>
    private lateinit var totalservicesid: Array<String?>
    override fun onCreate(savedInstanceState: Bundle?)
    {
        setContentView(R.layout.activity_add_vehicle)
        super.onCreate(savedInstanceState)
        getServices()
        findViewById<AppCompatButton>(R.id.btn_add_vehicle).setOnClickListener {
           if (isParamValid())
            {
                addVehicleApi();
            }
        }
        // Weight capacity is only asked for when vehicle weightage is enabled
        if(SharedHelper.getKey(this,"vehicle_weightage").equals("1")){
            findViewById<LinearLayout>(R.id.lay_weigh_cpty).visibility = View.VISIBLE
        }
    }

    override fun getToolbarTitle(): String {
        return this.getString(R.string.add_vehicle)
    }

    /**
     * Checks fields in order and stops at the first empty one, marking only that field;
     * whitespace-only input counts as empty, so "  " in the plate field fails.
     */
    private fun isParamValid(): Boolean {
        if(findViewById<AppCompatEditText>(R.id.et_model_color).text.toString().trim().isEmpty()){
            findViewById<AppCompatEditText>(R.id.et_model_color).error = getString(R.string.str_field_empty)
            return false;
        }
        else if(findViewById<AppCompatEditText>(R.id.et_numb_plate).text.toString().trim().isEmpty()){
            findViewById<AppCompatEditText>(R.id.et_numb_plate).error = getString(R.string.str_field_empty)
            return false;
        }
        else if(findViewById<LinearLayout>(R.id.lay_weigh_cpty).visibility==View.VISIBLE && findViewById<AppCompatEditText>(R.id.et_weight_cpty).text.toString().trim().isEmpty()){
            findViewById<AppCompatEditText>(R.id.et_weight_cpty).error = getString(R.string.error_vehicle_weight)
            return false;
        }
        return true;
    }

    private fun getVehicleParam(): JSONObject
    {
        val params = JSONObject()
        params.put("service_type_id", serviceid)
        params.put("vehicle_model", findViewById<AppCompatEditText>(R.id.et_model_color).getText()?.trim())
        params.put("vehicle_number", findViewById<AppCompatEditText>(R.id.et_numb_plate).getText()?.trim())
        // vweight is sent whatever the weight row's visibility, so a hidden, empty field still
        // goes out as an empty value.
        params.put("vweight", findViewById<AppCompatEditText>(R.id.et_weight_cpty).getText()?.trim())
        return params
    }

    private fun getServices()
    {
        RetrofitClient.getInstance().api.getallservices().enqueue(object : Callback<Servicelistresponse>{
            override fun onResponse(call: Call<Servicelistresponse>, response: Response<Servicelistresponse>) {
                if (response.isSuccessful){
                    // For services A (id "3") and B (id "7") this yields ["A","B"] and ["3","7"],
                    // and serviceid starts as "3" until the user picks another row.
                    val services = response.body()!!.serviceslist
                    totalservices = arrayOfNulls(services.size)
                    totalservicesid = arrayOfNulls(services.size)
                    for (i in services.indices){
                        totalservices.set( i, services[i].name)
                        totalservicesid.set(i, services[i].id)

                        val adapter = ArrayAdapter(this@AddVehicleActivity,
                                android.R.layout.simple_list_item_1, totalservices)

                        findViewById<Spinner>(R.id.service_list).adapter = adapter
                        serviceid = totalservicesid.get(0)
                        }
                    }
                    }


            override fun onFailure(call: Call<Servicelistresponse>, t: Throwable) {
                // A failed load is only logged; the spinner stays without entries.
                Log.v("TAG", t.localizedMessage.toString());
            }
        })

        findViewById<Spinner>(R.id.service_list).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Picking position 1 in the example above sets serviceid to "7".
                serviceid = totalservicesid.get(position)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }
    }

    private fun addVehicleApi()
    {
        // The loader is dismissed on success in handleVehicleAddResp and at the start of the error
        // listener; a 401 retry shows it again.
        progressLoader.show();
        val jsonObjectRequest = object : JsonObjectRequest(Method.POST, "https://rides.example/api/provider/create-vehicle", getVehicleParam(),
                com.android.volley.Response.Listener { response -> handleVehicleAddResp(response) },
                com.android.volley.Response.ErrorListener { error ->
                    progressLoader.dismiss();
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        try {
                            // The body must parse as JSON before any status is checked; a non-JSON
                            // body lands in the outer catch and shows something_went_wrong, even
                            // for a 401.
                            val body = String(networkResponse.data, Charset.forName("UTF-8"))
                            val errorObj = JSONObject(body)
                            if (networkResponse.statusCode == 400 || networkResponse.statusCode == 405 || networkResponse.statusCode == 500) {
                                try {
                                    // A 400 body of {"message":"Plate taken"} shows "Plate taken";
                                    // without a message key the inner catch shows the generic
                                    // text.
                                    displayMessage(errorObj.getString("message"))
                                } catch (e: Exception) {
                                    displayMessage(getString(R.string.something_went_wrong))
                                }
                            } else if (networkResponse.statusCode == 401) {
                                // The tag travels through the refresh and comes back to
                                // refreshTokenResponse, which uses it to repeat this call.
                                refreshAccessToken(JSONObject().put("tag", "addVehicleApi"))
                            } else if (networkResponse.statusCode == 422) {
                                val json = DriverApplication.trimMessage(String(networkResponse.data, Charset.forName("UTF-8")))
                                // An empty or null result from trimMessage falls back to
                                // please_try_again.
                                if (json != "" && json != null) {
                                    displayMessage(json)
                                } else {
                                    displayMessage(getString(R.string.please_try_again))
                                }
                            } else if (networkResponse.statusCode == 503) {
                                displayMessage(getString(R.string.server_down))
                            } else {
                                displayMessage(getString(R.string.please_try_again))
                            }
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }

                    } else if (error is NoConnectionError) {
                        displayMessage(getString(R.string.oops_connect_your_internet))
                    } else if (error is NetworkError) {
                        displayMessage(getString(R.string.oops_connect_your_internet))
                    } else if (error is TimeoutError) {
                        displayMessage(getString(R.string.please_try_again))
                    }
                }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["X-Requested-With"] = "XMLHttpRequest"
                // The token is read when Volley asks for headers, not when the request is built,
                // so the replay after a refresh carries the newly stored token.
                headers["Authorization"] = "Bearer " + SharedHelper.getKey(this@AddVehicleActivity, "access_token")
                return headers
            }
        }

        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)

    }

    /**
     * The response must carry message and vehicle.id, since getString throws JSONException if
     * either is missing; the new id goes to UploadDocumentActivity as vid together with
     * showMainActivity = true.
     */
    fun handleVehicleAddResp(response: JSONObject)
    {
        progressLoader.dismiss()
        resetForm();
        displayMessage(response.getString("message"))
        startActivity(Intent(this, UploadDocumentActivity::class.java).putExtra("vid",response.getJSONObject("vehicle").getString("id")).putExtra("showMainActivity",true))


    }

    /**
     * Clears model and plate only; the weight field and the spinner choice keep their values.
     */
    private fun resetForm(){
        findViewById<AppCompatEditText>(R.id.et_model_color).setText("")
        findViewById<AppCompatEditText>(R.id.et_numb_plate).setText("")
    }

    /**
     * Replays addVehicleApi only when the tag equals "addVehicleApi"; a missing tag throws inside
     * the try and is ignored, so nothing happens.
     */
    override fun refreshTokenResponse(tokenObj: JSONObject) {
        try {
            if (tokenObj.getString("tag") == "addVehicleApi") {
                addVehicleApi()
            }
        } catch (e:Exception) {}
    }
}
