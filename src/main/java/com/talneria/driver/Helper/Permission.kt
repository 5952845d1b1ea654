/*
 * Posts a heads-up notification that, when tapped, opens the system screen where the user can
 * allow this app to draw overlays. On Android O and later it first builds a high-importance
 * channel. It then builds an auto-cancelling notification whose content intent targets the
 * overlay-permission settings for this package. The channel is registered before the notification
 * is posted, because the system drops notifications posted to an unregistered channel.
 */
package com.talneria.driver.Helper

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.talneria.driver.R

class Permission(val mContext: Context) {

    @SuppressLint("WrongConstant")
    fun requestOverlayPermission() {
        val channelId = "overlay_permission_request"
        val channelName = "Overlay Permission Request"
        // A fixed id means repeated calls replace the same notification instead of adding new
        // ones.
        val notificationId = 0

        // Create a notification channel if not already created
        val channel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH // Importance level for heads-up notifications
            )
        } else {
            null
        }

        val notificationBuilder = NotificationCompat.Builder(mContext, channelId)
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle("Permission Required")
            .setContentText("Please grant permission to display overlays.")
            .setAutoCancel(true)

        // Intent to open overlay permission settings
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:${mContext.packageName}")
        )
        // Needed because the PendingIntent launches the activity from outside any existing
        // activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // FLAG_IMMUTABLE stops whoever fires the PendingIntent from changing the wrapped intent.
        val pendingIntent = PendingIntent.getActivity(
            mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )

        notificationBuilder.setContentIntent(pendingIntent)

        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The non-null assertion holds because the channel was created under this same version
            // check.
            notificationManager.createNotificationChannel(channel!!)
        }

        // Show the notification to the user
        notificationManager.notify(notificationId, notificationBuilder.build())
    }
}
