/*
 * Shows the earnings layout under the earnings title; it sends no requests, so a token refresh
 * result needs no follow-up and refreshTokenResponse does nothing.
 */
package com.talneria.driver.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talneria.driver.R
import org.json.JSONObject

class EarningsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_earnings, container, false)

    override fun getToolbarTitle(): String = getString(R.string.earnings)

    override fun refreshTokenResponse(tokenObj: JSONObject?) {}
}
