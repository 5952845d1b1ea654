/*
 * Callback for a delete action on one notification list item.
 */
package com.talneria.driver.activity

import com.talneria.driver.model.notif_model.Notification

interface NotificationClick {
    fun onDelNotifClick(item: Notification?)
}
