/*
 * Shows the plain layout under the upload_document title, setting the layout before
 * super.onCreate; it sends no requests, so refreshTokenResponse does nothing.
 */
package com.talneria.driver.activity

import android.os.Bundle
import com.talneria.driver.R
import com.talneria.driver._base.BaseActivity
import org.json.JSONObject

class UploadDocumentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plain)
        super.onCreate(savedInstanceState)
    }

    override fun getToolbarTitle(): String = getString(R.string.upload_document)

    override fun refreshTokenResponse(tokenObj: JSONObject) {}
}
