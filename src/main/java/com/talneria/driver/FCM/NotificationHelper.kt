/*
 * Turns a NotificationVO into a system notification that opens the given intent when tapped, and
 * can play the default notification sound on its own. Both paths use the stored context. On
 * Android O and later, displayNotification creates the channel before it posts.
 */
package com.talneria.driver.FCM

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.talneria.driver.R

/**
 * Shows push messages as notifications. The context is only stored here, since the messaging
 * service creates this before it is attached.
 */
class NotificationHelper(private val mContext: Context) {

    fun displayNotification(notificationVO: NotificationVO, resultIntent: Intent) {
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and the newest intent overwrites its extras; FLAG_IMMUTABLE stops the
        // receiver from changing it.
        val pendingIntent = PendingIntent.getActivity(
            mContext, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notification = NotificationCompat.Builder(mContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle(notificationVO.title)
            .setContentText(notificationVO.message)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // The fixed id makes each new notification replace the one before rather than stack.
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    fun playNotificationSound() {
        try {
            val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // getRingtone may return null, and the safe call skips play then.
            RingtoneManager.getRingtone(mContext, alarmSound)?.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val CHANNEL_ID = "driver"
        private const val NOTIFICATION_ID = 100
    }
}
