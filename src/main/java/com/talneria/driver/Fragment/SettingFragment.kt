/*
 * Wires three text rows to the host. The language row calls language_alert_view, the logout row
 * calls logout, and the switch vehicle row starts SwitchVehicleActivity. No requests are made, so
 * refreshTokenResponse is empty.
 */
package com.talneria.driver.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver.activity.MainActivity
import com.talneria.driver.activity.SwitchVehicleActivity
import org.json.JSONObject

/**
 * Entries for the language, the vehicles (when multi_vehicle_module is on) and logout.
 */
class SettingFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_setting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Casting requireActivity means only MainActivity may host this fragment; under any other
        // host the cast throws when the view is created.
        val mainActivity = requireActivity() as MainActivity
        view.findViewById<TextView>(R.id.tv_language).setOnClickListener {
            mainActivity.language_alert_view(mainActivity)
        }
        view.findViewById<TextView>(R.id.tv_logout).setOnClickListener { mainActivity.logout() }
        view.findViewById<TextView>(R.id.tv_switch_vehicle).apply {
            // The row is set to GONE unless multi_vehicle_module is "1"; its click listener is set
            // either way, but a gone view cannot be tapped.
            visibility = if (SharedHelper.getKey(context, "multi_vehicle_module") == "1") View.VISIBLE else View.GONE
            setOnClickListener { startActivity(Intent(context, SwitchVehicleActivity::class.java)) }
        }
    }

    override fun getToolbarTitle(): String = getString(R.string.settings)

    override fun refreshTokenResponse(tokenObj: JSONObject?) {}
}
