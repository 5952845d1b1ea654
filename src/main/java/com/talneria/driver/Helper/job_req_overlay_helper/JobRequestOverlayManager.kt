/*
 * Shows an incoming job request as a system overlay pinned to the bottom of the screen, with a
 * response countdown and a looping alert tone, and sends the driver's answer to the server.
 * showJobRequestPopup checks overlay permission and then posts inflateJobRequestScreen to the
 * handler. That method inflates the layout, attaches it to the window, fills the fields, starts
 * the timer and wires the buttons. A button tap or the timer running out calls
 * handleIncomingRequest. It first removes the overlay and stops the timer and tone, then sends
 * POST for accept or DELETE otherwise. On success it shows a toast, and an accept also opens
 * MainActivity.
 */
package com.talneria.driver.Helper.job_req_overlay_helper

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.bumptech.glide.Glide
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.DateTimeHelper
import com.talneria.driver.Helper.Permission
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver.Utilities.Utilities
import com.talneria.driver.activity.MainActivity
import com.talneria.driver.model.job_req.JobRequestModel

import de.hdodenhof.circleimageview.CircleImageView

import java.text.ParseException

class JobRequestOverlayManager(
    private val mContext: Context,
    private val mWindowManager: WindowManager?,
    private val mLayoutInflater: LayoutInflater,
    private val mHandler: Handler,
    private val jobRequest: JobRequestModel
) {
    /**
     * Set to false on every tick and to true when the countdown finishes.
     */
    private var timerCompleted: Boolean = false
    /**
     * Non-null only while the overlay is inflated; hideAcceptanceScreen clears it, so each later
     * show inflates a fresh layout.
     */
    private var mRootView: View? = null
    /**
     * Created on the first timer tick; released and cleared by onFinish or stopMedia.
     */
    private var mPlayer: MediaPlayer? = null
    /**
     * Assigned only by setTimer, called from setScreenData; stopMedia reads it, so hiding before
     * the screen data is set throws UninitializedPropertyAccessException.
     */
    private lateinit var countDownTimer: CountDownTimer

    /**
     * Without overlay permission, nothing is attached and no timer or request starts; a
     * notification asks for the permission instead.
     */
    fun showJobRequestPopup() {
        // Without overlay permission, nothing is shown and no timer or request starts; a
        // notification asks for the permission instead.
        if (Settings.canDrawOverlays(mContext)) {
            mHandler.post {
                inflateJobRequestScreen()
            }
        } else {
            Permission(mContext).requestOverlayPermission()
        }
    }

    private fun inflateJobRequestScreen() {
        if (mRootView == null) {
            mRootView = mLayoutInflater.inflate(R.layout.job_request_overlay, null)
        }
        // The view is attached before it is populated, and setScreenData starts the countdown, so
        // the timer begins once the overlay is in the window.
        addJobScreenToWindow()
        setScreenData()
        setUpButtonListeners()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addJobScreenToWindow() {
        // Set flags and layout parameters for the overlay
        val layoutParams = WindowManager.LayoutParams().apply {
            // This window type requires the overlay permission checked in showJobRequestPopup.
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
            horizontalMargin = 16.0f // Set left and right margins
        }

        // Add the overlay view to the window manager
        mRootView?.let { mWindowManager!!.addView(it, layoutParams) }
    }

    private fun setScreenData() {
        mRootView?.let {

            val countdownTimerTextView = it.findViewById<AppCompatTextView>(R.id.countdownTimerTextView)
            countdownTimerTextView.text = "${jobRequest.timeLeftToRespond}"
            // The countdown takes the response time in seconds; see setTimer for the conversion.
            setTimer(jobRequest.timeLeftToRespond)

            it.findViewById<AppCompatTextView>(R.id.customerName).text =  "${jobRequest.user?.firstName} ${jobRequest.user?.lastName}"

            it.findViewById<AppCompatTextView>(R.id.txtPickup).text = jobRequest.sAddress
            it.findViewById<AppCompatTextView>(R.id.txtDrop).text = jobRequest.dAddress

            // Metered requests show the meter-pricing string instead of an amount. Other requests
            // show the stored "currency" value directly followed by driver_amount.
            if (jobRequest.requestCategory.equals("metered", ignoreCase = true)) {
               val clientOfferTv =  it.findViewById<AppCompatTextView>(R.id.clientOfferTv)
                clientOfferTv.text = mContext.getString(R.string.str_meter_pricing)
            } else {
                it.findViewById<AppCompatTextView>(R.id.clientOfferTv).text = SharedHelper.getKey(mContext, "currency") + jobRequest.driver_amount
            }

            // An empty note hides the whole special-note row; otherwise the note text is shown.
            if (jobRequest.specialNote.toString().isEmpty()) {
                it.findViewById<LinearLayout>(R.id.lay_special_note).visibility = View.GONE
            } else {
                it.findViewById<AppCompatTextView>(R.id.specialNoteTv).text = jobRequest.specialNote
            }

            // The user's picture path is appended to the storage base URL.
            loadImage(
                it.findViewById<CircleImageView>(R.id.img01User),
                "https://rides.example/storage/" + jobRequest.user?.picture
            )

            // Set Schedule
            if (jobRequest.scheduleAt != null) {
                it.findViewById<AppCompatTextView>(R.id.txtSchedule).text = mContext.getString(R.string.str_schedule_at) + " " + parseDate(jobRequest.scheduleAt.toString())
                it.findViewById<AppCompatTextView>(R.id.txtSchedule).visibility = View.VISIBLE
            }

            // check pickup location is visible or not
            if (SharedHelper.getKey(it.context, "pickup_location") == "0") {
                it.findViewById<AppCompatTextView>(R.id.txtPickup).visibility = View.GONE
                it.findViewById<AppCompatImageView>(R.id.pickMarkerImg).visibility = View.GONE
                it.findViewById<View>(R.id.locLine).visibility = View.GONE
            }

            // check dropoff location is visible or not
            if (SharedHelper.getKey(it.context, "dropoff_location") == "0") {
                it.findViewById<AppCompatTextView>(R.id.txtDrop).visibility = View.GONE
                it.findViewById<AppCompatImageView>(R.id.dropMarkerImg).visibility = View.GONE
            }

            if (SharedHelper.getKey(it.context, "booking_amount_visibility") == "0") {
                it.findViewById<LinearLayout>(R.id.lay_est_price_overlay).visibility = View.GONE
                it.findViewById<TextView>(R.id.estAmtNoteTv).visibility = View.GONE
            }
        }
    }

    /**
     * Returns an empty string when the text cannot be parsed, so the schedule line then shows only
     * its label and a space.
     */
    private fun parseDate(strSchedule: String): String {
        var mDate = ""
        try {
            val year = DateTimeHelper.getYear(strSchedule)
            val month = DateTimeHelper.getMonth(strSchedule) // MMM
            val day = DateTimeHelper.getDate(strSchedule)
            val time = DateTimeHelper.getTime(strSchedule)
            mDate = "$day $month $year at $time"
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return mDate
    }

    // Function to load image using Glide
    private fun loadImage(userImg: CircleImageView, imgUrl: String) {
        Glide.with(mContext)
            .load(imgUrl)
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder_image)
            .override(200, 200)
            .centerCrop()
            .into(userImg)
    }

    private fun setTimer(count: Int?) {
        // Converts seconds to milliseconds, for example 30 becomes 30000 with a tick every 1000
        // ms. A null count becomes 0, so the timer finishes at once and the request is
        // auto-rejected.
        val endTime = (count ?: 0) * 1000L
        countDownTimer = object : CountDownTimer(endTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val countdownTimerTextView = mRootView?.findViewById<AppCompatTextView>(R.id.countdownTimerTextView)
                // Integer division truncates, so 29400 ms remaining shows 29.
                countdownTimerTextView?.text = "${millisUntilFinished / 1000}"

                // The player is created only once per countdown and loops until onFinish or
                // stopMedia releases it.
                if (mPlayer == null) {
                    // Initialize the MediaPlayer instance and start playing audio
                    mPlayer = MediaPlayer.create(mContext, R.raw.alert_tone)
                    mPlayer?.start()

                    // Set the looping flag to true to play the audio infinitely
                    mPlayer?.isLooping = true
                }
                timerCompleted = false
            }

            override fun onFinish() {
                val countdownTimerTextView = mRootView?.findViewById<AppCompatTextView>(R.id.countdownTimerTextView)
                countdownTimerTextView?.text = "0"

                mPlayer?.let {
                    if (it.isPlaying) {
                        it.stop()
                    }
                    it.release()
                }
                // Clearing the field before handleIncomingRequest runs means the stopMedia call it
                // triggers finds no player and does not release it a second time.
                mPlayer = null
                timerCompleted = true

                // An unanswered request is sent as a rejection once the countdown expires.
                handleIncomingRequest("Reject", jobRequest.id.toString())
            }

        }.apply { start() }
    }

    private fun setUpButtonListeners() {

        mRootView?.findViewById<AppCompatButton>(R.id.button_reject)?.apply {
            setOnClickListener {
                // Handle click event for the reject button
                handleIncomingRequest("Reject", jobRequest.id.toString())
            }
        }

        mRootView?.findViewById<AppCompatButton>(R.id.button_accept)?.apply {
            setOnClickListener {
                // Handle click event for the accept button
                handleIncomingRequest("Accept", jobRequest.id.toString())
            }
        }
    }

    /**
     * The overlay is removed and the tone stopped before the network call. A failed request only
     * shows a toast, and the overlay is not brought back.
     */
    private fun handleIncomingRequest(state: String, id: String) {
        hideAcceptanceScreen()
        val url = "https://rides.example/api/provider/trip/$id"

        // Define the request method based on the state (Accept or Reject)
        val method = if (state == "Accept") Request.Method.POST else Request.Method.DELETE

        // Volley's JsonArrayRequest parses the body as a JSON array; a body that is not an array
        // reaches the error listener as a parse error.
        val request: JsonArrayRequest = object : JsonArrayRequest(
            method, url, null,
            Response.Listener { _ ->
                // Handle response appropriately
                if (state == "Accept") {
                    acceptRide()
                } else {
                    rejectRide()
                }
            },
            Response.ErrorListener { error ->
                Utilities.print("Error", error.toString())
                Toast.makeText(mContext, mContext.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        ) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["X-Requested-With"] = "XMLHttpRequest"
                // The bearer token is read from the stored "access_token" key each time the
                // request builds its headers.
                headers["Authorization"] = "Bearer " + SharedHelper.getKey(mContext, "access_token")
                return headers
            }
        }

        // Add the request to the RequestQueue
        DriverApplication.getInstance().addToRequestQueue(request)
    }

    private fun acceptRide() {
        // Handle UI update and navigation or other actions
        Toast.makeText(mContext, mContext.getString(R.string.request_accept) , Toast.LENGTH_SHORT).show()
        // An accepted request brings the driver back into the app.
        openApp()
    }

    private fun openApp() {
        val openAppIntent = Intent(mContext, MainActivity::class.java)

        // Flags to avoid multiple instances of the activity
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Start the activity
        mContext.startActivity(openAppIntent)
    }

    private fun rejectRide() {
        // Handle UI update and any other actions
        Toast.makeText(mContext, mContext.getString(R.string.request_reject) , Toast.LENGTH_SHORT).show()
    }

    /**
     * Because removal is guarded by mRootView, a second call skips removeView, while stopMedia
     * still runs every time.
     */
    private fun hideAcceptanceScreen() {
        mRootView?.let {
            mWindowManager?.removeView(it)
            mRootView = null
        }
        stopMedia()
    }

    private fun stopMedia() {
        // Cancelling a timer that has already finished has no effect, so this is fine when it is
        // reached from onFinish.
        countDownTimer.cancel()
        mPlayer?.let {
            if (it.isPlaying){
                it.stop()
            }
            it.release()
            mPlayer = null
        }
    }
}
