/*
 * Callbacks for a subscription package click and cancel-button visibility.
 */
package com.talneria.driver.activity

import com.cheetah.driver.Model.subsc_model.Package

interface OnItemClickListener {
    fun onSubscItemClick(item: Package?)
    fun updateCancelVisiblity(isCancelVisible: Boolean)
}
