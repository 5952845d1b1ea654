package com.talneria.driver.FCM

/**
 * What one push message shows.
 */
class NotificationVO {
    var title: String? = null
    var message: String? = null
    var iconUrl: String? = null
    var action: String? = null
    var actionDestination: String? = null
}
