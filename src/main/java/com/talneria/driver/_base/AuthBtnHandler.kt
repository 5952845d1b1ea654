/*
 * Switches a single login field between phone-number and email entry when the user taps one of two
 * chips, and reports which mode is active. Chip clicks route through setEditText to setPhone or
 * setEmail, which show or hide the mcpp picker and the lay_sep row and reconfigure et_user_name.
 * getAuthType reads the phone chip's checked state directly, so it does not depend on a click
 * having happened. setChipListner must be called after the activity's layout is set, because every
 * lookup goes through activity.findViewById.
 */
package com.talneria.driver._base

import android.app.Activity
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.chip.Chip
import com.hbb20.CountryCodePicker
import com.talneria.driver.R

class AuthBtnHandler(val activity: Activity) {
    fun setChipListner()
    {
        activity.findViewById<Chip>(R.id.chip_phone).setOnClickListener {
            setEditText("phone")
        }
        activity.findViewById<Chip>(R.id.chip_email).setOnClickListener {
            setEditText("email")
        }
    }

    /**
     * Anything other than a checked phone chip, including neither chip being checked, counts as
     * "email".
     */
    fun getAuthType() : String{
        if (activity.findViewById<Chip>(R.id.chip_phone).isChecked) {
            return "phone"
        }
        else
        {
            return "email"
        }
    }

    private fun setEditText(type: String) {
        if (type == "phone") {
            setPhone()
        }
        else if (type == "email")
        {
            setEmail()
        }
    }

    private fun setPhone() {
        activity.findViewById<CountryCodePicker>(R.id.mcpp).visibility = VISIBLE
        activity.findViewById<LinearLayout>(R.id.lay_sep).visibility = VISIBLE
        activity.findViewById<AppCompatEditText>(R.id.et_user_name).inputType = InputType.TYPE_CLASS_PHONE
        // Clearing the text on each switch keeps, for example, a typed email from staying in the
        // now digits-only field.
        activity.findViewById<AppCompatEditText>(R.id.et_user_name).setText("")
        activity.findViewById<AppCompatEditText>(R.id.et_user_name).hint = activity.getString(R.string.phone_number)
        activity.findViewById<AppCompatEditText>(R.id.et_user_name).keyListener = DigitsKeyListener
            .getInstance(activity.getString(R.string.input_digits))
    }

    private fun setEmail() {
        activity.findViewById<CountryCodePicker>(R.id.mcpp).visibility = GONE
        activity.findViewById<LinearLayout>(R.id.lay_sep).visibility = GONE
        activity.findViewById<AppCompatEditText>(R.id.et_user_name).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        activity.findViewById<AppCompatEditText>(R.id.et_user_name).setText("")
        activity.findViewById<AppCompatEditText>(R.id.et_user_name).hint = activity.getString(R.string.email)
        activity.findViewById<AppCompatEditText>(R.id.et_user_name).keyListener = DigitsKeyListener
            .getInstance(activity.getString(R.string.input_char))
    }

}
