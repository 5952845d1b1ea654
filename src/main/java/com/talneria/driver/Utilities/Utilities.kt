/*
 * Gathers static helpers used across the driver app: conditional logging, email validation,
 * foreground detection, memory-saving bitmap decoding, keyboard dismissal, a low-battery check
 * with its notification, logout navigation, number and date formatting, and locale and
 * distance-unit lookup from stored preferences. Every helper sits in the companion object, so
 * callers need no instance, and the @JvmStatic ones are also reachable as static methods from
 * Java. The helpers share no state except the showLog switch and the preference keys read or
 * written through SharedHelper. getBatteryLevel only reports a low, non-charging battery; the
 * separate notify method posts the battery notification.
 */
package com.talneria.driver.Utilities

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_BATTERY_CHANGED
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.BatteryManager.BATTERY_STATUS_CHARGING
import android.os.BatteryManager.BATTERY_STATUS_DISCHARGING
import android.os.BatteryManager.BATTERY_STATUS_FULL
import android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING
import android.os.BatteryManager.BATTERY_STATUS_UNKNOWN
import android.os.BatteryManager.EXTRA_LEVEL
import android.os.BatteryManager.EXTRA_SCALE
import android.os.BatteryManager.EXTRA_STATUS
import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver.activity.MainActivity
import com.talneria.driver.activity.WelcomeScreenActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class Utilities {
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManager? = null

    companion object {
        /**
         * Logging is off until a caller sets this to true, and it applies to every print call in
         * the process.
         */
        var showLog = false

        @JvmStatic
        fun print(tag: String?, message: String?) {
            // When showLog is true, message must be non-null or the !! throws.
            if (showLog) Log.v(tag, message!!)
        }

        @JvmStatic
        fun isValidEmail(email: String?): Boolean {
            return Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                .matcher(email).matches()
        }

        fun isValidPassword(password: String?): Boolean {
            return true
        }

        /**
         * Reports false as soon as this package appears in any process running at
         * IMPORTANCE_FOREGROUND, and true otherwise.
         */
        fun isAppIsInBackground(context: Context): Boolean {
            var isInBackground = true
            val am = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                for (processInfo in am.runningAppProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (activeProcess in processInfo.pkgList) {
                            if (activeProcess == context.packageName) {
                                isInBackground = false
                            }
                        }
                    }
                }
            } else {
                // Older platforms take the top task's top activity instead and compare its package
                // with this app's.
                val taskInfo = am.getRunningTasks(1)
                if (taskInfo[0].topActivity!!.packageName == context.packageName) {
                    isInBackground = false
                }
            }

            return isInBackground
        }

        /**
         * Decodes the resource twice: the first pass only fills in its dimensions, the second
         * decodes the pixels at the reduced sample size.
         */
        fun decodeSampledBitmapFromResource(
            res: Resources?, resId: Int,
            reqWidth: Int, reqHeight: Int
        ): Bitmap {

            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set this call allocates no pixels; it only fills outWidth
            // and outHeight for calculateInSampleSize.
            BitmapFactory.decodeResource(res, resId, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeResource(res, resId, options)
        }

        fun calculateInSampleSize(
            options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
        ): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            // If the image already fits the requested size in both directions, the result stays at
            // 1 and the image decodes at full size.
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Use the largest power of two that keeps both halved dimensions
                // at least as large as the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    // Example: a 2000x1000 image with a request of 500x250 gives halves 1000x500;
                    // the factor goes 1 to 2 to 4 and stops when 1000/4 drops below 500, so the
                    // image decodes at 500x250.
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }

        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            // Check if no view has focus:
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            var view = activity.currentFocus
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = View(activity)
            }
            // The flags value 0 applies no extra conditions to hiding the keyboard.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Returns true only when the battery is at 10 percent or less and its status is unknown or
         * not charging, so callers can treat true as a warning.
         */
        @JvmStatic
        fun getBatteryLevel(context: Context): Boolean {
            try {
                // Registering a null receiver for this sticky broadcast just returns the last
                // battery intent without listening for later changes.
                val batteryStatus = context.registerReceiver(
                    null,
                    IntentFilter(ACTION_BATTERY_CHANGED)
                )

                // Get the battery level from the intent.
                var batteryLevel = batteryStatus!!.getIntExtra(EXTRA_LEVEL, -1)

                // Get the battery scale from the intent. Scale is an int representing the maximum
                // battery level. Basically, level/scale * 100 equals the battery percentage.
                val batteryScale = batteryStatus.getIntExtra(EXTRA_SCALE, -1)
                val batStatus = batteryStatus.getIntExtra(EXTRA_STATUS, -1)
                // Example: level 8 on a scale of 100 gives 8.0, which truncates to 8 percent.
                val total = batteryLevel / batteryScale.toFloat() * 100
                batteryLevel = total.toInt()
                // A missing level extra defaults to -1 and can make the percentage negative, so it
                // is clamped to 0.
                if (batteryLevel < 0) {
                    batteryLevel = 0
                }
                // Any other status code, or an exception, ends in false.
                if (batStatus == BATTERY_STATUS_UNKNOWN) {
                    return sendBatteryStatus("Unknown Charged", batteryLevel)
                } else if (batStatus == BATTERY_STATUS_CHARGING) {
                    return sendBatteryStatus("Charged Plugged", batteryLevel)
                } else if (batStatus == BATTERY_STATUS_DISCHARGING) {
                    return sendBatteryStatus("Charged Unplugged", batteryLevel)
                } else if (batStatus == BATTERY_STATUS_NOT_CHARGING) {
                    return sendBatteryStatus("Not Charging", batteryLevel)
                } else if (batStatus == BATTERY_STATUS_FULL) {
                    return sendBatteryStatus("Charged Completed", batteryLevel)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        /**
         * Since && binds tighter than ||, this is true for "Not Charging" or "Unknown Charged"
         * with a level of 10 or below; the other three labels always give false.
         */
        private fun sendBatteryStatus(batterStatus: String, batteryLevel: Int): Boolean {
            return batterStatus.equals(
                "Not Charging",
                ignoreCase = true
            ) && batteryLevel <= 10 || batterStatus.equals(
                "Unknown Charged",
                ignoreCase = true
            ) && batteryLevel <= 10
        }

        /**
         * Posts the battery notification; tapping it opens MainActivity with the "push" extra set
         * to true.
         */
        @JvmStatic
        fun notify(context: Context, activity: Activity?) {
            val notificationIntent = Intent(activity, MainActivity::class.java)
            // bring an existing MainActivity to the top
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            notificationIntent.putExtra("push", true)
            // Request code 0 with FLAG_ONE_SHOT makes the pending intent usable only once.
            val intent = PendingIntent.getActivity(
                context, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT
            )
            val notificationBuilder = NotificationCompat.Builder(context)
                .setContentTitle(context.resources.getString(R.string.app_name))
                .setContentText("" + context.resources.getString(R.string.battery))
                .setAutoCancel(true)
                .setContentIntent(intent)
            // getNotificationIcon also sets the builder's accent color on newer platforms, so it
            // has to run on this builder before build().
            notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder, context), 1)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The fixed id 0 makes each new notification replace the previous one posted with id 0
            // by this app.
            notificationManager.notify(0, notificationBuilder.build())
        }

        /**
         * From Lollipop on, the white icon is used and the builder is tinted with colorPrimary;
         * older platforms get the launcher icon.
         */
        private fun getNotificationIcon(
            notificationBuilder: NotificationCompat.Builder,
            context: Context
        ): Int {
            var useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            if (useWhiteIcon) {
                notificationBuilder.color = ContextCompat.getColor(context, R.color.colorPrimary)
                return R.drawable.notification_white
            }
            return R.mipmap.ic_launcher
        }

        /**
         * Stores the string "false" under "loggedIn", then starts the welcome screen in a new task
         * that clears the existing back stack, so Back cannot return to the logged-in screens.
         */
        fun GoToBeginActivity(activity: Activity) {
            SharedHelper.putKey(activity, "loggedIn", false.toString())
            val mainIntent = Intent(activity, WelcomeScreenActivity::class.java)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(mainIntent)
            activity.finish()
        }

        /**
         * Only the amount accepts a comma as its decimal separator; for example amount "12,50" and
         * percent "10" give 10 * 12.5 / 100 = 1.25.
         */
        @JvmStatic
        fun percentOf(amount: String, percent: String): Double {
            return percent.toDouble() * amount.replace(",", ".").toDouble() / 100
        }

        @JvmStatic
        fun twoDecimalPlace(appLocale: Locale?, value: String): String {
            // The literal text "null" gives an empty string, while an empty value is formatted as
            // 0.
            if (value == "null") return ""
            val amount = if(value.isEmpty()) "0" else value
            // The comma-to-dot swap lets "3,456" parse; it then prints as "3.46" in the English
            // locale or "3,46" in the Spanish one.
            return String.format(appLocale, "%.2f", amount.replace(",", ".").toDouble())
        }

        @JvmStatic
        fun getAppLocale(mContext: Context?): Locale {
            // Any stored language other than "es", including none at all, falls back to the
            // English locale.
            if (SharedHelper.getKey(mContext, "language") == "es")
                return Locale.forLanguageTag("es-ES")
            else
                return Locale.forLanguageTag("en-UK")
        }

        /**
         * The leading space lets the unit be appended straight after a number; any stored value
         * other than "imperial" yields kilometres.
         */
        fun getDistanceUnit(mContext: Context): String {
            return if (SharedHelper.getKey(mContext, "distance_system") == "imperial")
                " ${mContext.getString(R.string.str_mile)}"
            else
                " ${mContext.getString(R.string.str_km)}"
        }

        /**
         * Same choice as the other overload, but the caller passes the distance system instead of
         * having it read from preferences.
         */
        @JvmStatic
        fun getDistanceUnit(mContext: Context, distanceSystem: String?): String {
            return if (distanceSystem == "imperial")
                " ${mContext.getString(R.string.str_mile)}"
            else
                " ${mContext.getString(R.string.str_km)}"
        }

        // return if more than a month - the actual date otherwise how much time has passed
        fun getTimeDifference(input: String?): String {
            val myFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // The input is parsed in the device's default time zone, so it is compared with the
            // current time as local time.
            val date = myFormat.parse(input)
            val difference = Calendar.getInstance().time.time - date.time
            val seconds = difference / 1000
            val days = seconds / (24 * 60 * 60)
            // Hours and minutes are the remainders after whole days and whole hours, so 5400
            // seconds gives 0 days, then 1 hour, which is returned as "1 h".
            val hours = seconds % (3600 * 24) / 3600
            val minutes = seconds % (60 * 60) / 60
            // Each check returns only the largest unit, so 90000 seconds returns "1 d" and the
            // hours and minutes are dropped.
            if (days >= 30)
                return SimpleDateFormat("dd MMM, yyyy hh:mm a").format(date)
            if (days >= 1)
                return "$days d"
            if (hours >= 1)
                return "$hours h"
            if (minutes >= 1)
                return "$minutes m"
            return "$seconds s"
        }

    }
}
