/*
 * On launch, a stored loggedIn equal to the True string sends the driver straight on through
 * GoToMainActivity; otherwise the sign-in form is wired. A tap on login validates the fields, then
 * posts the credentials with the device token to the token endpoint through the shared Volley
 * queue. Success stores the token fields and loggedIn, starts getProfile and moves on. Failure
 * shows the body's message or a network hint.
 */
package com.talneria.driver.activity

import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonObjectRequest
import com.hbb20.CountryCodePicker
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver.Utilities.Utilities
import com.talneria.driver._base.AuthBtnHandler
import com.talneria.driver._base.BaseActivity
import org.json.JSONObject

/**
 * The launcher: a driver stored as logged in goes on to the main screen, anyone else signs in
 * here with a phone number or an email address.
 */
class WelcomeScreenActivity : BaseActivity() {

    private lateinit var authBtnHandler: AuthBtnHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_welcome)
        super.onCreate(savedInstanceState)
        if (SharedHelper.getKey(this, "loggedIn") == getString(R.string.True)) {
            GoToMainActivity()
            // The return also skips wiring the button, so nothing reads the lateinit
            // authBtnHandler on this path.
            return
        }
        authBtnHandler = AuthBtnHandler(this)
        authBtnHandler.setChipListner()
        findViewById<AppCompatButton>(R.id.btn_login).setOnClickListener {
            if (isParamValid()) {
                signIn()
            }
        }
    }

    private fun userName() = findViewById<AppCompatEditText>(R.id.et_user_name).text.toString().trim()

    private fun password() = findViewById<AppCompatEditText>(R.id.et_password).text.toString()

    /**
     * Stops at the first problem: an empty field, then an email address that is not valid.
     */
    private fun isParamValid(): Boolean {
        // userName is trimmed and password is not, so a name of only spaces counts as empty while
        // a password of spaces passes.
        if (userName().isEmpty() || password().isEmpty()) {
            displayMessage(getString(R.string.str_field_empty))
            return false
        } else if (authBtnHandler.getAuthType() == "email" && !Utilities.isValidEmail(userName())) {
            displayMessage(getString(R.string.enter_valid_email))
            return false
        }
        return true
    }

    private fun signIn() {
        progressLoader.show()
        val params = JSONObject()
        if (authBtnHandler.getAuthType() == "phone") {
            // The picker's code with its plus sign goes in front of the typed number, so "+44" and
            // "7700900123" send "+447700900123".
            params.put("mobile", findViewById<CountryCodePicker>(R.id.mcpp).selectedCountryCodeWithPlus + userName())
        } else {
            params.put("email", userName())
        }
        params.put("password", password())
        params.put("device_type", "android")
        // An unset device_token is sent as an empty string.
        params.put("device_token", SharedHelper.getKey(this, "device_token"))
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST, "https://rideapp.example/api/provider/oauth/token", params,
            Response.Listener { response ->
                progressLoader.dismiss()
                SharedHelper.putKey(this, "access_token", response.optString("access_token"))
                SharedHelper.putKey(this, "token_type", response.optString("token_type"))
                SharedHelper.putKey(this, "login_by", "manual")
                // loggedIn holds the True string, the value onCreate compares against on the next
                // launch.
                SharedHelper.putKey(this, "loggedIn", getString(R.string.True))
                getProfile()
                GoToMainActivity()
            },
            Response.ErrorListener { error ->
                progressLoader.dismiss()
                val response = error.networkResponse
                if (response?.data != null) {
                    // A body whose message is missing or unparsable yields an empty string and
                    // falls back to please_try_again. Errors with no body that are neither network
                    // nor timeout errors show nothing.
                    val message = DriverApplication.trimMessage(String(response.data))
                    displayMessage(if (message.isNotEmpty()) message else getString(R.string.please_try_again))
                } else if (error is NetworkError) {
                    displayMessage(getString(R.string.oops_connect_your_internet))
                } else if (error is TimeoutError) {
                    displayMessage(getString(R.string.please_try_again))
                }
            })
        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    override fun getToolbarTitle(): String? = null

    override fun refreshTokenResponse(tokenObj: JSONObject) {}
}
