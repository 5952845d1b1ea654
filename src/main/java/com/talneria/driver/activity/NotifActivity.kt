/*
 * Shows the driver's notifications in a swipe-to-refresh list, fetched with Retrofit and deleted
 * one at a time or all at once. onCreate builds the list, and that setup starts the first fetch.
 * Responses land in handleResponseData, which either fills the adapter and notifs or shows the
 * empty layout. Deletions update notifs and the adapter at once and send the server request in the
 * background. A 401 from either call passes a tagged JSONObject to refreshAccessToken, and
 * refreshTokenResponse uses that tag to repeat the right call.
 */
package com.talneria.driver.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talneria.driver.API.RetrofitClient
import com.talneria.driver.R
import com.talneria.driver._base.BaseActivity
import com.talneria.driver.adapter.NotifAdapter
import com.talneria.driver.model.notif_model.NotifModel
import com.talneria.driver.model.notif_model.Notification
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotifActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, NotificationClick {
    /**
     * Local copy of what the adapter shows, kept so deletes can be applied without fetching again;
     * it is null after clear-all.
     */
    private var notifs: List<Notification>? = ArrayList()
    private var adapter: NotifAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_notif)
        super.onCreate(savedInstanceState)

        setupRv()
        findViewById<SwipeRefreshLayout>(R.id.lay_swipe).setOnRefreshListener(this)
        setClearAll()
    }

    private fun setClearAll() {
        findViewById<AppCompatTextView>(R.id.tv_clear_all).visibility = View.VISIBLE
        // Nothing happens when the list is empty; otherwise the screen is cleared at once, without
        // waiting for the server's reply to the delete request.
        findViewById<AppCompatTextView>(R.id.tv_clear_all).setOnClickListener {
            if (!notifs.isNullOrEmpty()) {
                displayMessage(getString(R.string.str_notif_del_success))
                deleteNotif()
                adapter?.clearAll()
                notifs = null
                noDataFound()
            }
        }
    }

    override fun getToolbarTitle(): String = getString(R.string.notifications)

    private fun setupRv() {
        // Starts with no data; getAllNotif, called at the end, fills it once the response arrives.
        adapter = NotifAdapter(null, this)
        val manager: LinearLayoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(manager)
        findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
        getAllNotif()
    }

    private fun getAllNotif() {
        progressLoader.show()
        RetrofitClient.getInstance("https://rideservice.example/").api
            .getAllNotif(getAuthToken())
            .enqueue(object : Callback<NotifModel?> {
                override fun onResponse(call: Call<NotifModel?>, response: Response<NotifModel?>) {
                    stopRefresh()
                    // Codes other than 200 and 401 only stop the loader and leave the screen
                    // unchanged.
                    when (response.code()) {
                        200 -> handleResponseData(response)
                        // The tag tells refreshTokenResponse which request to repeat after a new
                        // token is obtained.
                        401 -> refreshAccessToken(JSONObject().put("tag", "getAllNotif"))
                    }
                }

                override fun onFailure(call: Call<NotifModel?>, t: Throwable) {
                    stopRefresh()
                }
            })
    }

    private fun deleteNotif(notifId: String = "") {
        RetrofitClient.getInstance("https://rideservice.example/").api
            .delNotif(getAuthToken(), notifId)
            .enqueue(object : Callback<NotifModel?> {
                override fun onResponse(call: Call<NotifModel?>, response: Response<NotifModel?>) {
                    Log.d("delete Notif", "${response.body()}")
                    // Only a 401 is acted on; the id goes into the tag object so the same
                    // notification is deleted again after the token refresh.
                    if (response.code() == 401) {
                        refreshAccessToken(
                            JSONObject().put("tag", "deleteNotif").put("id", notifId)
                        )
                    }
                }

                override fun onFailure(call: Call<NotifModel?>, t: Throwable) {
                    Log.d("delete Notif failure", "${t.message}")
                }
            })
    }


    fun handleResponseData(response: Response<NotifModel?>) {
        if (response.isSuccessful) {
            val notifications = response.body()?.notifications
            // A null body, a missing field or an empty list all end in the empty-state layout.
            if (!notifications.isNullOrEmpty()) {
                findViewById<RelativeLayout>(R.id.errorLayoutNotif).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility =
                    View.VISIBLE
                notifs = notifications
                adapter?.updateList(notifications)
            } else {
                noDataFound()
            }
        } else {
            noDataFound()
        }
    }

    fun noDataFound() {
        findViewById<RelativeLayout>(R.id.errorLayoutNotif).visibility =
            View.VISIBLE
        findViewById<RecyclerView>(R.id.recyclerView).visibility =
            View.GONE
    }

    override fun onDelNotifClick(item: Notification?) {
        deleteNotif("${item?.id}")
        displayMessage(getString(R.string.str_notif_del_success))
        // Drops every entry with the clicked id, e.g. ids 3, 5, 7 with 5 clicked leave 3 and 7;
        // the empty layout appears only when nothing remains.
        notifs = notifs?.filter { it.id != item?.id }
        adapter?.updateList(notifs)
        if (notifs?.isEmpty() == true) {
            noDataFound()
        }
    }

    override fun onRefresh() {
        getAllNotif()
    }

    /**
     * Called on both success and failure so the loader and the pull-to-refresh spinner do not stay
     * up after a fetch.
     */
    private fun stopRefresh() {
        progressLoader.dismiss()
        val layout: SwipeRefreshLayout? = findViewById(R.id.lay_swipe)
        // The layout may not be found, and resetting is only needed while a refresh is in
        // progress.
        layout.takeIf { it != null && it.isRefreshing }?.let {
            it.isRefreshing = false
        }
    }

    override fun refreshTokenResponse(tokenObj: JSONObject) {
        try {
            // A missing tag or id throws and is swallowed, and an unknown tag matches no branch,
            // so in both cases nothing is retried.
            when (tokenObj.getString("tag")) {
                "getAllNotif" -> getAllNotif()
                "deleteNotif" -> deleteNotif(tokenObj.getString("id"))
            }
        } catch (_: Exception) {
        }
    }
}
