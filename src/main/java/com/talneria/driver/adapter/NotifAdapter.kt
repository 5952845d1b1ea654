/*
 * Shows a list of Notification items with title, description and elapsed time from
 * Utilities.getTimeDifference. The list may be null, which counts as zero rows; updateList swaps
 * in a new list and clearAll empties it, and both redraw every row.
 */
package com.talneria.driver.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.talneria.driver.R
import com.talneria.driver.Utilities.Utilities
import com.talneria.driver.activity.NotificationClick
import com.talneria.driver.model.notif_model.Notification

/**
 * Notification rows; a row's delete control hands its item to the click listener.
 */
class NotifAdapter(
    private var dataList: List<Notification>?,
    private val listener: NotificationClick
) : RecyclerView.Adapter<NotifAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        dataList?.let { holder.setData(it[position]) }
    }

    override fun getItemCount(): Int = dataList?.size ?: 0

    fun updateList(list: List<Notification>?) {
        dataList = list
        // notifyDataSetChanged redraws all rows, since no per-item changes are worked out.
        notifyDataSetChanged()
    }

    fun clearAll() {
        dataList = null
        notifyDataSetChanged()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: Notification) {
            itemView.findViewById<TextView>(R.id.tv_notif_title).text = item.title
            itemView.findViewById<TextView>(R.id.tv_notif_desc).text = item.description
            // A missing createdAt sets null text, which the TextView shows as empty.
            itemView.findViewById<TextView>(R.id.tv_notif_time).text =
                item.createdAt?.let { Utilities.getTimeDifference(it) }
            // The listener is set on every bind and captures that bind's item, so a recycled row
            // deletes the item it now shows.
            itemView.findViewById<AppCompatImageView>(R.id.img_delete_notif).setOnClickListener {
                listener.onDelNotifClick(item)
            }
        }
    }
}
