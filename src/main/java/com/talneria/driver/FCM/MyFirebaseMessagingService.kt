/*
 * Handles incoming push messages and refreshed device tokens. A message with data fields is
 * handled only through the data path, and only a message without data falls back to its
 * notification payload. Both paths show a notification that opens MainActivity and then play a
 * sound. In the data path, a "New Incoming Ride" message can also open a job-request popup, parsed
 * from the JSON under the data key. The popup needs three things: the app is in the background,
 * the overlay setting is empty or "true", and negotiation_module is "0". onNewToken stores each
 * new token under device_token, which overwrites the previous value.
 */
package com.talneria.driver.FCM

import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.Helper.job_req_overlay_helper.HandleJobReqPopup
import com.talneria.driver.Utilities.Utilities
import com.talneria.driver.activity.MainActivity
import com.talneria.driver.model.job_req.JobRequestModel

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * One helper per service instance, built with the service as its context and shared by both
     * paths.
     */
    private val notificationHelper = NotificationHelper(this)
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A message that carries both data and a notification takes only this branch.
        if (remoteMessage.data.isNotEmpty()) {
            handleData(remoteMessage.data)
        } else if (remoteMessage.notification != null) {
            handleNotification(remoteMessage.notification)
        }
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)
        SharedHelper.putKey(applicationContext, "device_token", "" + s)
    }

    private fun handleNotification(notification: RemoteMessage.Notification?) {
        val notificationVO = NotificationVO()
        // The !! cannot fail from onMessageReceived, because that path checks notification for
        // null first.
        notificationVO.title = notification!!.title
        notificationVO.message = notification.body
        notificationHelper.displayNotification(notificationVO, Intent(this,MainActivity::class.java))
        notificationHelper.playNotificationSound()
    }

    private fun handleData(data: Map<String, String>) {
        val showPopupOverlay = SharedHelper.getKey(applicationContext,
            "show_popup_overlay")

        //Initialising data to the notification vo
        val notificationVO = NotificationVO()
        // A missing key leaves the matching field null.
        notificationVO.title = data[TITLE]
        notificationVO.message = data[MESSAGE]
        notificationVO.iconUrl = data[IMAGE]
        notificationVO.action = data[ACTION]
        notificationVO.actionDestination = data[ACTION_DESTINATION]
        //Display notification with UI
        notificationHelper.displayNotification(notificationVO, Intent(this,MainActivity::class.java))
        //Play notification sound
        notificationHelper.playNotificationSound()
        // The notification has already been shown at this point, so these checks gate only the
        // extra popup.
        if (data[MESSAGE] != null) {
            if (data[MESSAGE].equals("New Incoming Ride", ignoreCase = true)) {
                if (Utilities.isAppIsInBackground(applicationContext)) {
                    // An empty stored value counts as enabled, so the popup is on unless the
                    // setting is something other than "true".
                    if (showPopupOverlay.isEmpty() || showPopupOverlay.equals("true",
                            ignoreCase = true)) {
                        if(SharedHelper.getKey(applicationContext,
                                "negotiation_module").equals("0")) {
                            // Parses the raw JSON string stored under the data key into the job
                            // request.
                            val jobRequestModel: JobRequestModel = Gson().fromJson(data[DATA],
                                JobRequestModel::class.java)
                            HandleJobReqPopup(applicationContext, jobRequestModel)
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "MyFirebaseMsgingService"
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val IMAGE = "image"
        private const val ACTION = "action"
        private const val ACTION_DESTINATION = "action_destination"
        private const val DATA = "data"
    }
}
