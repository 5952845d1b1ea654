/*
 * Drives a wallet balance transfer form on the given activity: it reveals the form, reads and
 * checks the fields, and posts the transfer with Ion. Construction runs setup at once, so activity
 * must be passed to the constructor for the form and button to be wired. Each click refills the
 * shared balanceObj, validates it and only then sends it. A 401 leads to a Volley token refresh,
 * which sends the same balanceObj again on success. Success is reported to iwalletBalance with the
 * new wallet value, and the fields are cleared.
 */
package com.talneria.driver.activity

import android.accounts.NetworkErrorException
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.JsonObject
import com.hbb20.CountryCodePicker
import com.koushikdutta.ion.Ion
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.CustomDialog
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver.Utilities.Utilities
import com.talneria.driver.interfaces.IwalletBalance
import java.util.concurrent.TimeoutException
import org.json.JSONException
import org.json.JSONObject

class ShareWalletBalance(
    var context: Context? = null,
    var activity: Activity? = null,
    var iwalletBalance: IwalletBalance? = null,
) {
    /**
     * Reused for every click; addProperty replaces each key, so it holds the latest field values.
     */
    private val balanceObj = JsonObject()

    init {
        setup()
    }

    private fun showMessage(messageRes: Int) {
        Toast.makeText(activity, context?.getString(messageRes), Toast.LENGTH_SHORT).show()
    }

    private fun resetFields() {
        activity!!.findViewById<EditText>(R.id.et_rec_phone).setText("")
        activity!!.findViewById<EditText>(R.id.et_balance_amt).setText("")
    }

    private fun setup() {
        activity?.findViewById<View>(R.id.lay_share_balance)?.visibility = View.VISIBLE
        activity?.findViewById<View>(R.id.btn_transfer_balance)
            ?.setOnClickListener(View.OnClickListener {
                populateDataObject()
                if (isParamValid()) {
                    callShareBalanceApi()
                }
            })
    }

    private fun isParamValid(): Boolean {
        return try {
            // Checks run in order and stop at the first failure, showing its message.
            if (balanceObj.get("phone").asString.isEmpty()) {
                showMessage(R.string.error_rec_phone); return false
            } else if (balanceObj.get("mobile").asString == SharedHelper.getKey(context, "mobile")) {
                showMessage(R.string.error_same_numb_balance_transfer)
                return false
            } else if (balanceObj.get("amount").asString.isEmpty() || balanceObj.get("amount").asString == "0") {
                showMessage(R.string.error_enter_amt); return false
            } else if (!isTransferAmountValid()) {
                showMessage(R.string.error_wallet_balance)
                return false
            }
            activity?.let { Utilities.hideKeyboard(it) }
            true
        } catch (e: JSONException) {
            e.printStackTrace()
            false
        } catch (e: NumberFormatException) {
            // An amount that is not a number, such as ".".
            showMessage(R.string.error_enter_amt)
            false
        }
    }

    private fun isTransferAmountValid(): Boolean {
        val key = SharedHelper.getKey(context, "wallet_balance")
        // A missing stored balance counts as zero, so any positive amount fails; e.g. stored
        // "150.5" and amount "200" give 200 > 150.5, so the result is false.
        val walletAmount = (if (key.isEmpty()) "0" else key).toDouble()
        // asDouble throws NumberFormatException for non-numeric text, which isParamValid catches.
        val transferAmount = balanceObj["amount"].asDouble
        return transferAmount <= walletAmount
    }

    private fun populateDataObject() {
        balanceObj.addProperty(
            "country_code",
            activity!!.findViewById<CountryCodePicker>(R.id.mcpp).selectedCountryCodeWithPlus
        )
        balanceObj.addProperty(
            "phone",
            activity!!.findViewById<EditText>(R.id.et_rec_phone).text.toString().trim()
        )
        balanceObj.addProperty(
            "amount",
            activity!!.findViewById<EditText>(R.id.et_balance_amt).text.toString().trim()
        )
        // Must follow the country_code and phone entries, which it reads back.
        balanceObj.addProperty(
            "mobile",
            balanceObj.get("country_code").asString + balanceObj.get("phone").asString
        )
    }

    private fun callShareBalanceApi() {
        val dialog = CustomDialog(activity!!)
        dialog.show()
        // Built from the stored type and token, e.g. "Bearer", then a space, then the token.
        val access_token =
            SharedHelper.getKey(context, "token_type") + " " + SharedHelper.getKey(
                context,
                "access_token"
            )
        Ion.with(context)
            .load("POST", "https://rideservice.example/api/provider/share-wallet")
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .addHeader("Authorization", access_token)
            .setJsonObjectBody(balanceObj)
            .asString()
            .withResponse()
            .setCallback { e, result ->
                if (e != null) {
                    dialog.dismiss()
                    // A timeout shows a message, a NetworkErrorException sends the request again,
                    // and any other error only closes the dialog.
                    if (e is TimeoutException) showMessage(R.string.please_try_again)
                    if (e is NetworkErrorException) callShareBalanceApi()
                    return@setCallback
                }
                // The else chain below belongs to the inner if, so it runs only for a non-null
                // result whose code is not 200; a null result just closes the dialog.
                if (result != null) if (result.headers.code() == 200) {
                    try {
                        val walletObj =
                            JSONObject(result.result)
                        // The body's wallet field is passed on as text; a missing field does not
                        // throw.
                        iwalletBalance?.walletTransferSuccess(walletObj.optString("wallet"))
                        showMessage(R.string.str_balance_transfer)
                        resetFields()
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }
                } else if (result!!.headers.code() == 401) {
                    // On success the refresh calls this method again with the same balanceObj.
                    refreshAccessToken(JSONObject().put("tag", "callShareBalanceApi"))
                } else if (result.headers.code() == 400) {
                    showMessage(R.string.error_invalid_phone)
                } else if (result.headers.code() == 422) {
                    showMessage(R.string.error_invalid_data)
                } else {
                    showMessage(R.string.something_went_wrong)
                }
                // Closed on every path that reaches here, including 401, where the retried call
                // opens its own dialog.
                dialog.dismiss()
            }
    }

    /**
     * Posts the stored refresh token with Volley and, on success, saves the new access token and
     * repeats the transfer.
     */
    fun refreshAccessToken(tokenObj: JSONObject) {
        val obj = JSONObject()
        try {
            obj.put("refresh_token", SharedHelper.getKey(context, "refresh_token"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(Request.Method.POST,
                "https://rideservice.example/api/provider/refresh/token",
                obj,
                Response.Listener { response: JSONObject ->
                    SharedHelper.putKey(context, "access_token", response.optString("access_token"))
                    // The type is set to Bearer whatever the reply holds, and callShareBalanceApi
                    // puts it in front of the token.
                    SharedHelper.putKey(context, "token_type", "Bearer")
                    callShareBalanceApi()
                },
                Response.ErrorListener { error: VolleyError ->
                    val networkResponse = error.networkResponse
                    // A 400 with a body takes precedence over the connection checks; error kinds
                    // not listed here show nothing.
                    if (networkResponse != null && networkResponse.data != null && networkResponse.statusCode == 400) {
                        showMessage(R.string.something_went_wrong)
                    } else if (error is NoConnectionError) {
                        showMessage(R.string.oops_connect_your_internet)
                    } else if (error is NetworkError) {
                        showMessage(R.string.oops_connect_your_internet)
                    } else if (error is TimeoutError) {
                        // The transfer is not re-sent.
                        showMessage(R.string.please_try_again)
                    }
                }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers =
                        HashMap<String, String>()
                    headers["X-Requested-With"] = "XMLHttpRequest"
                    // Reads the access token at send time, so it is the one stored before this
                    // refresh.
                    headers["Authorization"] =
                        "Bearer " + SharedHelper.getKey(context, "access_token")
                    return headers
                }
            }
        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }
}
