/*
 * Serves as the base for driver screens that share a toolbar, layout toggles, token refresh and
 * messaging. onCreate creates the loading dialog. After the activity is created, the toolbar gets
 * the subclass title, and its back button swaps the content container to a new HomeFragment.
 * refreshAccessToken posts to the refresh endpoint. On success it stores the new token and calls
 * the subclass's refreshTokenResponse with the same object. On failure it either logs out through
 * GoToBeginActivity or shows a message through displayMessage, which falls back from a Snackbar to
 * a Toast. Subclasses must supply the toolbar title and the refresh callback.
 */
package com.talneria.driver.Fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.CustomDialog
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver.activity.WelcomeScreenActivity

import org.json.JSONObject

abstract class BaseFragment : Fragment() {
    /**
     * Set in onCreate, so reading it before then throws.
     */
    lateinit var progressLoader: CustomDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressLoader = CustomDialog(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the view exists, so the requireView calls below succeed only if the subclass
        // created a view.
        setToolbar()
    }

    private fun setToolbar() {
        // A null title leaves the layout's text as it is, and a layout without these ids is
        // skipped through the safe calls.
        getToolbarTitle()?.let {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title_toolbar)?.apply {
                text = it
            }
        }


        requireView().findViewById<AppCompatImageView>(R.id.btn_back_toolbar)?.setOnClickListener{
            // The back button replaces the content container without adding it to the back stack.
            requireFragmentManager().beginTransaction()
                .replace(R.id.content, HomeFragment())
                .commit()
        }

    }

    abstract fun getToolbarTitle(): String?

    fun handleSpecialNote(note: String, catType: String) {
        val specialNote: LinearLayout? = requireView().findViewById(R.id.lay_special_note)
        // Both conditions are needed, and the type match is case-sensitive. For example, note "x"
        // with "luxury" shows the block, while "" with "luxury", or "x" with "Luxury", hides it.
        specialNote?.visibility = if (note.isNotEmpty() && (catType == "luxury" || catType == "extra_seat")) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun handleCommissionLayout() {
        val commissionPercent = requireView().findViewById<LinearLayout>(R.id.lay_comm_percent)
        val commissionSource = requireView().findViewById<LinearLayout>(R.id.lay_comm_source)
        commissionPercent?.let {
            // Both layouts follow the same flag. A stored "1" (any case) shows both, and any other
            // value, including empty, hides both.
            if (SharedHelper.getKey(context, "commission_deduction")
                    .equals("1", ignoreCase = true)
            ) {
                commissionPercent.visibility = View.VISIBLE
            } else {
                commissionPercent.visibility = View.GONE
            }
        }
        commissionSource?.let {
            if (!SharedHelper.getKey(context, "commission_deduction")
                    .equals("1", ignoreCase = true)
            ) {
                commissionSource.visibility = View.GONE
            } else {
                commissionSource.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The request body is null, so tokenObj is not sent; it is only handed back to
     * refreshTokenResponse on success.
     */
    fun refreshAccessToken(tokenObj: JSONObject) {
        val successListener = Response.Listener<JSONObject> { response ->
            SharedHelper.putKey(
                activity,
                "access_token",
                response.optString("access_token")
            )
            // token_type is always set to Bearer, whatever the response says. A response without
            // access_token stores an empty string, because optString returns "" for a missing key.
            SharedHelper.putKey(activity, "token_type", "Bearer")
            refreshTokenResponse(tokenObj)
        }
        val errorListener = Response.ErrorListener { error ->
            val networkResponse = error.networkResponse
            // A response body with status 400, 401, 403, 405 or 500 logs the user out. Any other
            // status, such as 404, falls through to the type checks below.
            if (networkResponse != null && networkResponse.data != null
                && (networkResponse.statusCode == 400 || networkResponse.statusCode == 401
                        || networkResponse.statusCode == 403 || networkResponse.statusCode == 405
                        || networkResponse.statusCode == 500)
            ) {
                GoToBeginActivity()
            } else {
                if (error is NoConnectionError) {
                    displayMessage(getString(R.string.oops_connect_your_internet))
                } else if (error is NetworkError) {
                    displayMessage(getString(R.string.oops_connect_your_internet))
                } else if (error is TimeoutError) {
                    // Other errors are dropped.
                    displayMessage(getString(R.string.please_try_again))
                }
            }
        }
        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(Request.Method.POST, "https://rides.example/api/provider/refresh/token", null,
                successListener,
                errorListener) {
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["X-Requested-With"] = "XMLHttpRequest"
                    // The refresh call authenticates with the token that is currently stored.
                    headers["Authorization"] = "Bearer " + SharedHelper.getKey(
                        context,
                        "access_token"
                    )
                    return headers
                }
            }
        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    abstract fun refreshTokenResponse(tokenObj: JSONObject?)
    /**
     * Uses the same "Bearer " format as the refresh header.
     */
    fun getAuthToken(): String {
        return "Bearer " + SharedHelper.getKey(activity, "access_token")
    }

    open fun displayMessage(toastString: String) {
        // requireView throws once the view is gone, so the Toast serves as the fallback, and a
        // second failure is only printed.
        try {
            Snackbar.make(requireView(), toastString, Snackbar.LENGTH_SHORT).setAction(
                "Action",
                null).setTextColor(Color.WHITE).show()
        } catch (e: Exception) {
            try {
                Toast.makeText(context, "" + toastString, Toast.LENGTH_SHORT).show()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    open fun GoToBeginActivity() {
        // Marks the user as logged out before leaving. The flags clear the existing task so that
        // back cannot return here, and this activity is finished as well.
        SharedHelper.putKey(context, "loggedIn", getString(R.string.False))
        val mainIntent = Intent(context, WelcomeScreenActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mainIntent)
        requireActivity().finish()
    }
}
