/*
 * Fills the profile screen from values stored in SharedHelper: the full name (first and last name
 * joined by a space), email, mobile, gender and picture. Once the fields are set, it calls
 * handleProfilePic, handleUserGender and handleGenderPrefLay(false).
 */
package com.talneria.driver.activity

import android.os.Bundle
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver._base.BaseActivity
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject

/**
 * Shows the stored profile; the picture and gender sections follow the server settings.
 */
class ProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile)
        super.onCreate(savedInstanceState)
        // If neither name is stored, the text is a single space.
        findViewById<TextView>(R.id.tv_profile_name).text =
            SharedHelper.getKey(this, "first_name") + " " + SharedHelper.getKey(this, "last_name")
        findViewById<TextView>(R.id.tv_profile_email).text = SharedHelper.getKey(this, "email")
        findViewById<TextView>(R.id.tv_profile_mobile).text = SharedHelper.getKey(this, "mobile")
        findViewById<TextView>(R.id.tv_profile_gender).text = SharedHelper.getKey(this, "gender")
        // Picasso rejects an empty path but treats null as no image, so an unset picture shows
        // only the placeholder.
        Picasso.get().load(SharedHelper.getKey(this, "picture").ifEmpty { null })
            .placeholder(R.drawable.img_profile_placehodler)
            .into(findViewById<CircleImageView>(R.id.profile_userimg))
        handleProfilePic()
        handleUserGender()
        handleGenderPrefLay(false)
    }

    override fun getToolbarTitle(): String = getString(R.string.profile)

    override fun refreshTokenResponse(tokenObj: JSONObject) {}
}
