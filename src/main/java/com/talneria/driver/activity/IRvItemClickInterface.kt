/*
 * Callback that reports a tapped Vehicle, which may be null, and the id of the tapped view.
 */
package com.talneria.driver.activity

import com.talneria.driver.model.vehicle_model.Vehicle

interface IRvItemClickInterface {
    fun rvItemClick(dataObj:Vehicle?,viewId:Int)
}
