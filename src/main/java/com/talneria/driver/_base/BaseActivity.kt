/*
 * Provides a shared abstract base for the driver app's screens. onCreate applies the stored or
 * device language, records connectivity once, builds the progress dialog and wires an optional
 * toolbar title and back button. Helper methods show or hide layout parts from flags read through
 * SharedHelper, toggle password masking and show messages as a Snackbar or a Toast. getProfile
 * fetches the driver profile with Volley and caches its fields. On a 401 it calls
 * refreshAccessToken, which stores the new token and then hands control back to the subclass
 * through refreshTokenResponse with a tag object saying which call to repeat.
 */
package com.talneria.driver._base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.ConnectionHelper
import com.talneria.driver.Helper.CustomDialog
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver.Utilities.Utilities
import com.talneria.driver.activity.MainActivity
import com.talneria.driver.activity.WelcomeScreenActivity

import de.hdodenhof.circleimageview.CircleImageView

import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity() {

    /**
     * context and progressLoader are lateinit and first assigned in onCreate, so reading them
     * before onCreate runs throws.
     */
    lateinit var context: Context
    var helper: ConnectionHelper? = null
    /**
     * Set once in onCreate and not refreshed afterwards; getProfile only sends its request when
     * this is exactly true, so null counts as offline.
     */
    var isInternet: Boolean? = null
    lateinit var progressLoader: CustomDialog

    /**
     * setLanguage runs before super.onCreate so the resources carry the chosen locale before the
     * superclass sets the activity up; setToolbar runs last, after the other fields exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setLanguage()
        super.onCreate(savedInstanceState)
        context = this
        helper = ConnectionHelper(this)
        isInternet = helper?.isConnectingToInternet
        progressLoader = CustomDialog(context)
        setToolbar()
    }

    private fun setToolbar() {
        // A null title from the subclass leaves the toolbar text as the layout defines it; safe
        // calls skip views that are absent from the current layout.
        val toolbarTitle = getToolbarTitle()
        if (toolbarTitle != null) {
            val tvToolbar = findViewById<AppCompatTextView>(R.id.tv_title_toolbar)
            tvToolbar?.text = toolbarTitle
        }

        val btnBack = findViewById<AppCompatImageView>(R.id.btn_back_toolbar)
        // super@BaseActivity calls the framework's onBackPressed directly, so an onBackPressed
        // override in a subclass is not run by this button.
        btnBack?.setOnClickListener { super@BaseActivity.onBackPressed() }
    }

    fun handleScheduleView() {
        val scheduleItem =
            findViewById<NavigationView>(R.id.nav_view)?.menu?.findItem(R.id.nav_schedule_ride)
        scheduleItem?.isVisible =
            SharedHelper.getKey(this, "schedule_booking").equals("1", ignoreCase = true)
    }

    fun handleProfilePic() {
        // The picture layout and the round image both follow the same "driver_pic_mandatory" flag,
        // so they are always shown or hidden together.
        findViewById<RelativeLayout>(R.id.lay_profile_pic)?.visibility =
            if (SharedHelper.getKey(this, "driver_pic_mandatory")
                    .equals("1", ignoreCase = true)
            ) View.VISIBLE else View.GONE
        findViewById<CircleImageView>(R.id.profile_userimg)?.visibility =
            if (SharedHelper.getKey(this, "driver_pic_mandatory")
                    .equals("1", ignoreCase = true)
            ) View.VISIBLE else View.GONE
    }

    fun handleUserGender() {
        // The gender section is visible only when the "gender" key holds "1"; any other value
        // hides it.
        findViewById<LinearLayout>(R.id.lay_user_gender)?.visibility =
            if (SharedHelper.getKey(this, "gender").equals("1", ignoreCase = true))
                View.VISIBLE
            else
                View.GONE
    }

    fun handleGenderPrefLay(isRadioClickable: Boolean) {
        // Matching is exact and case-sensitive; a value other than "male", "female" or "both"
        // leaves all three radio buttons as they were.
        when (SharedHelper.getKey(this, "gender_pref")) {
            "male" -> {
                // Unlike the layout lookup below, the radio buttons are dereferenced without safe
                // calls, so a layout that uses this method has to contain all three.
                findViewById<RadioButton>(R.id.rb_male_pref).isChecked = true
            }
            "female" -> {
                findViewById<RadioButton>(R.id.rb_female_pref).isChecked = true
            }
            "both" -> {
                findViewById<RadioButton>(R.id.rb_pref_both).isChecked = true
            }
        }
        findViewById<LinearLayout>(R.id.lay_gender_pref)?.visibility =
            if (SharedHelper.getKey(this, "gender_pref_enabled")
                    .equals("1", ignoreCase = true)
            ) View.VISIBLE else View.GONE
        // Clickability is applied to all three buttons even when the section is hidden, so passing
        // false makes the preference read-only.
        findViewById<RadioButton>(R.id.rb_male_pref).isClickable = isRadioClickable
        findViewById<RadioButton>(R.id.rb_female_pref).isClickable = isRadioClickable
        findViewById<RadioButton>(R.id.rb_pref_both).isClickable = isRadioClickable
    }

    /**
     * This method checks preferred language of user and then sets that app
     * showing app on that specific language
     */
    open fun setLanguage() {
        var lang = SharedHelper.getKey(this, "language")
        // With nothing stored, the device language is used and also saved, so later launches keep
        // that value even if the device language changes.
        if (lang.isEmpty()) {
            lang = detectPhoneLanguage()
        }
        // Locale(lang) builds a language-only locale; for example "fr" gives French with no
        // country part.
        val locale = if (lang == null) null else Locale(lang)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        // Only the base context's resources are updated, so strings loaded through this activity
        // afterwards come from the chosen language.
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }

    /**
     * When the value is not found in Shared value
     * [setLanguage] method will call this method
     * to get phones default language
     */
    private fun detectPhoneLanguage(): String? {
        // Returns just the language code of the current default locale, for example "en", and
        // persists it under "language" before returning.
        val lang = Locale.getDefault().language
        SharedHelper.putKey(this, "language", lang)
        return lang
    }

    open fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard for whichever window the given view belongs to; flags 0 requests
        // no special hide behaviour.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun ShowHidePass(view: View) {
        // The passed view must be an ImageView; clicks from views other than the two eye buttons
        // are ignored.
        if (view.id == R.id.show_pass_btn) {
            // Masked state is detected by comparing with the PasswordTransformationMethod
            // singleton; when masked, the text is shown and the icon switches to the "visibility
            // off" image, otherwise masking is restored.
            if (findViewById<AppCompatEditText>(R.id.et_password).transformationMethod == PasswordTransformationMethod.getInstance()) {
                (view as ImageView).setImageResource(R.drawable.ic_visibility_off)
                //Show Password
                findViewById<AppCompatEditText>(R.id.et_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                (view as ImageView).setImageResource(R.drawable.ic_visibility)
                //Hide Password
                findViewById<AppCompatEditText>(R.id.et_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        } else if (view.id == R.id.show_cnfrm__pass_btn) {
            // Same toggle as above, applied to the confirm-password field and its own button.
            if (findViewById<AppCompatEditText>(R.id.et_confirm_pass).transformationMethod == PasswordTransformationMethod.getInstance()) {
                (view as ImageView).setImageResource(R.drawable.ic_visibility_off)
                //Show Password
                findViewById<AppCompatEditText>(R.id.et_confirm_pass).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                (view as ImageView).setImageResource(R.drawable.ic_visibility)
                //Hide Password
                findViewById<AppCompatEditText>(R.id.et_confirm_pass).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
    }

    fun onbackImgClick(view: View) {
        // The view argument is not used; calling super here also skips any onBackPressed override
        // in a subclass.
        super.onBackPressed()
    }


    open fun displayMessage(toastString: String) {

        Utilities.print("displayMessage", "" + toastString)
        try {
            // When no view has focus, currentFocus!! throws, and the catch falls back to a Toast;
            // a failing Toast is only printed.
            Snackbar.make(this.currentFocus!!, toastString, Snackbar.LENGTH_SHORT)
                .setAction("Action", null)
                .setTextColor(Color.WHITE)
                .show()
        } catch (e: Exception) {
            try {
                Toast.makeText(this, "" + toastString, Toast.LENGTH_SHORT).show()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }

    }

    /**
     * A common method for all Activity when Authorization fails
     * A new access token is requested in this method
     * Once the access token was received [refreshTokenResponse] is called with tokenObj
     */
    fun refreshAccessToken(tokenObj: JSONObject) {
        // Posts with no body; the old token is still sent in the Authorization header through
        // getAuthToken.
        val jsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST, "https://rideapp.example/api/provider/refresh/token", null,
            Response.Listener { response ->
                SharedHelper.putKey(this, "access_token", response.optString("access_token"))
                // optString yields an empty string when "access_token" is missing, and that empty
                // value is still stored before the subclass is called back.
                SharedHelper.putKey(context, "token_type", "Bearer")
                // The subclass reads the tag in tokenObj to decide which request to repeat;
                // getProfile passes {"tag":"getProfile"}.
                refreshTokenResponse(tokenObj)
            }, Response.ErrorListener { error ->

                val response = error.networkResponse
                // A response body with status 400, 401, 403 or 500 logs the driver out; any other
                // status, or another error type without a response, shows nothing.
                if (response?.data != null && (response.statusCode == 400 || response.statusCode == 401 || response.statusCode == 403 || response.statusCode == 500)) {
                    GoToBeginActivity()

                } else if (error is NoConnectionError) {
                    displayMessage(getString(R.string.oops_connect_your_internet))


                } else if (error is NetworkError) {
                    displayMessage(getString(R.string.oops_connect_your_internet))
                } else if (error is TimeoutError) {
                    displayMessage(getString(R.string.please_try_again))
                }


            }) {
            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["X-Requested-With"] = "XMLHttpRequest"
                headers["Authorization"] = getAuthToken()
                return headers
            }

        }

        // The request goes on the application's shared queue, and the listeners above run later,
        // once the response arrives.
        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    /**
     * Called only after a refresh succeeds and the new token is stored, with the same tag object
     * that was passed to refreshAccessToken.
     */
    abstract fun refreshTokenResponse(tokenObj: JSONObject)

    /**
     * Used to get authorization token
     * this will have method which gets the access token from the shared helper
     *
     * @return the access token with the Bearer prefix
     */
    fun getAuthToken(): String {
        // For a stored token "abc" this returns "Bearer abc"; an unset token yields just the
        // prefix and a space.
        return "Bearer " + SharedHelper.getKey(this, "access_token")
    }

    open fun getProfile() {
        if (isInternet == true) {

            // An empty JSON object is sent as the body of this GET.
            val jsonObject = JSONObject()
            val jsonObjectRequest = object : JsonObjectRequest(
                Request.Method.GET, "https://rideapp.example/api/provider/profile", jsonObject,
                Response.Listener { response ->
                    Log.v("GetProfile", response.toString())

                    // Each field is saved as a string through optString, so a key missing from the
                    // response overwrites the cached value with an empty string.
                    SharedHelper.putKey(context, "id", response.optString("id"))
                    SharedHelper.putKey(
                        context,
                        "first_name",
                        response.optString("first_name")
                    )
                    SharedHelper.putKey(
                        context,
                        "last_name",
                        response.optString("last_name")
                    )
                    SharedHelper.putKey(
                        context,
                        "email",
                        response.optString("email")
                    )
                    // Saves the storage prefix plus "picture"; the avatar branch below writes the
                    // same key again, so the avatar value is what remains stored.
                    SharedHelper.putKey(
                        context,
                        "picture",
                        "https://rideapp.example/storage/" + response.optString("picture")
                    )
                    SharedHelper.putKey(
                        context,
                        "gender",
                        response.optString("gender")
                    )
                    SharedHelper.putKey(context, "sos", response.optString("sos"))
                    SharedHelper.putKey(
                        context,
                        "mobile",
                        response.optString("mobile")
                    )
                    SharedHelper.putKey(
                        context,
                        "refer_code",
                        response.optString("refer_code")
                    )
                    SharedHelper.putKey(
                        context,
                        "wallet_balance",
                        response.optString("wallet_balance")
                    )
                    SharedHelper.putKey(
                        context,
                        "payment_mode",
                        response.optString("payment_mode")
                    )
                    SharedHelper.putKey(
                        context,
                        "approval_status",
                        response.optString("approval_status")
                    )
                    SharedHelper.putKey(
                        context,
                        "routing_numb",
                        response.optString("routing_numb")
                    )
                    if (response.optString("currency").equals("", ignoreCase = true) ||
                        response.optString("currency") == null
                    ) {
                        // A missing or empty currency is stored as "$".
                        SharedHelper.putKey(context, "currency", "$")
                    } else {
                        SharedHelper.putKey(
                            context,
                            "currency",
                            response.optString("currency")
                        )
                    }


                    // loggedIn holds the R.string.True text rather than a boolean, and
                    // GoToBeginActivity writes R.string.False to the same key.
                    SharedHelper.putKey(context, "loggedIn", getString(R.string.True))
                    // An avatar that already starts with "http" is stored as is; any other value
                    // gets the storage prefix added in front.
                    if (response.optString("avatar").startsWith("http")) {
                        SharedHelper.putKey(
                            context,
                            "picture",
                            response.optString("avatar")
                        )
                    } else {

                        SharedHelper.putKey(
                            context,
                            "picture",
                            "https://rideapp.example/storage/" + response.optString("avatar")
                        )
                    }

                    // Service name and allowed weight are written only when both "service" and its
                    // nested "service_type" objects are present; otherwise the earlier cached
                    // values stay.
                    if (response.optJSONObject("service") != null) {
                        try {
                            val vehicleObj = response.optJSONObject("service")


                            if (vehicleObj.optJSONObject("service_type") != null) {
                                val servicetypeObj =
                                    vehicleObj.optJSONObject("service_type")

                                SharedHelper.putKey(
                                    context,
                                    "service",
                                    servicetypeObj.optString("name")
                                )

                                SharedHelper.putKey(
                                    context, "service_weight_allowed_kg",
                                    servicetypeObj.optString("service_weight_allowed_kg")
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                }, Response.ErrorListener { error ->
                    val response = error.networkResponse

                    // The body is parsed as JSON before the status is checked, so a body that is
                    // not JSON goes to the outer catch and shows the generic error, whatever the
                    // status.
                    if (response?.data != null) {
                        try {
                            val jsonObject = JSONObject(String(response.data))
                            when (response.statusCode) {
                                401 -> {
                                    // On a 401 the token is refreshed, and the "getProfile" tag
                                    // tells refreshTokenResponse to repeat this call.
                                    val tokenObj = JSONObject().put("tag", "getProfile")
                                    refreshAccessToken(tokenObj)

                                }
                                422 -> {
                                    // The body is passed to DriverApplication.trimMessage; a null
                                    // or empty result falls back to the generic retry message.
                                    val json = DriverApplication.trimMessage(String(response.data))
                                    if (json != "" && json != null) {
                                        displayMessage(json)
                                    } else {
                                        displayMessage(getString(R.string.please_try_again))
                                    }
                                }
                                503 -> {

                                    displayMessage(getString(R.string.server_down))
                                }
                                // These statuses show the body's "message"; a body without that
                                // key shows the generic error.
                                400, 405, 500, 403 -> try {
                                    displayMessage(jsonObject.getString("message"))

                                } catch (e: Exception) {
                                    displayMessage(getString(R.string.something_went_wrong))
                                }
                                else -> {
                                    // Any other status that has a body asks the user to try again.
                                    displayMessage(getString(R.string.please_try_again))
                                }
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

                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["X-Requested-With"] = "XMLHttpRequest"
                    // The token is read from SharedHelper each time the headers are built, so a
                    // token saved by a refresh is used on the retry.
                    headers["Authorization"] =
                        "Bearer " + SharedHelper.getKey(context, "access_token")
                    return headers
                }
            }

            DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
        } else {

            // Reached when connectivity was not confirmed when onCreate ran.
            displayMessage(getString(R.string.something_went_wrong_net))

        }

    }

    /**
     * When Authorization fails user has to
     * login again
     */
    open fun GoToBeginActivity() {
        // loggedIn is cleared before the welcome screen starts; CLEAR_TASK with NEW_TASK removes
        // the existing back stack, so Back cannot return to the signed-in screens.
        SharedHelper.putKey(this, "loggedIn", getString(R.string.False))
        val mainIntent = Intent(this, WelcomeScreenActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(mainIntent)
        finish()
    }

    open fun GoToMainActivity() {
        // Uses the same clear-task launch as GoToBeginActivity, but leaves the loggedIn flag
        // unchanged.
        val mainIntent = Intent(this, MainActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(mainIntent)
        finish()
    }

    /**
     * Returning null leaves the toolbar title as the layout sets it; setToolbar reads this during
     * onCreate.
     */
    abstract fun getToolbarTitle(): String?

    open fun startActivityWithNoHistory(sourceActivity: Activity, destClass: Class<*>) {
        // sourceActivity is only used as the Intent's context; startActivity and finish below run
        // on this activity.
        val intent = Intent(sourceActivity, destClass)
        /*
         * FLAG_ACTIVITY_CLEAR_TOP - If set, and the activity being launched is already running
         * in the current task, then instead of launching a new instance of that activity,
         * all of the other activities on top of it will be closed and this Intent will be
         * delivered to the (now on top) old activity as a new Intent.
         */
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        /*
         * FLAG_ACTIVITY_NEW_TASK flag start an activity in a new task.
         */
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        /*
         * FLAG_ACTIVITY_CLEAR_TASK clears the existing task before the activity is started.
         */
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        // Finishing this activity as well ensures it is gone even if it sits outside the task that
        // was cleared.
        finish()
    }
}
