/*
 * Shows the plain layout under the your_trips title; it makes no requests, so refreshTokenResponse
 * has nothing to resume and is left empty.
 */
package com.talneria.driver.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talneria.driver.R
import org.json.JSONObject

class RideHistoryFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_plain, container, false)

    override fun getToolbarTitle(): String = getString(R.string.your_trips)

    override fun refreshTokenResponse(tokenObj: JSONObject?) {}
}
