/*
 * Shows a job-request overlay as soon as it is constructed. It takes the window and
 * layout-inflater services from the context and creates a main-looper Handler. It hands these and
 * the request to JobRequestOverlayManager and then calls showJobRequestPopup.
 */
package com.talneria.driver.Helper.job_req_overlay_helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.WindowManager

import com.talneria.driver.model.job_req.JobRequestModel

class HandleJobReqPopup(
    context: Context,
    jobRequest: JobRequestModel
) {
    init {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A main-looper handler lets the manager inflate and attach the overlay on the UI thread
        // even when this object is built off the main thread.
        val handler = Handler(Looper.getMainLooper())
        val jobRequestOverlayManager = JobRequestOverlayManager(context, windowManager, layoutInflater, handler, jobRequest)
        jobRequestOverlayManager.showJobRequestPopup()
    }
}
