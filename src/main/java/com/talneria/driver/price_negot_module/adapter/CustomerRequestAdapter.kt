/*
 * Shows a list of customer ride requests, one row per request with the customer's name, rating,
 * pickup details and prices, and reports the driver's choice to a ProviderOfferClick listener.
 * Each element of the backing JSONArray wraps its data under "request"; onBindViewHolder unwraps
 * it and MyViewHolder.setData fills the views and wires the buttons. Every button builds a
 * JSONObject with "request_id" plus either "skip_request" or "offer_price", passes it to the
 * listener and removes the row through removeItem, so the array and the visible list shrink
 * together. updateList and clearAll replace the backing array as a whole.
 */
package com.talneria.driver.price_negot_module.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver.Utilities.Utilities
import com.talneria.driver.price_negot_module.ProviderOfferClick

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONArray
import org.json.JSONObject

/**
 * A null dataList is treated as an empty list; context is used only to read the stored currency.
 */
class CustomerRequestAdapter(
    var context: Context,
    var dataList: JSONArray?,
    var listener: ProviderOfferClick
) : RecyclerView.Adapter<CustomerRequestAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_request,parent,false)
        return MyViewHolder(view)
    }

    /**
     * Each array element must be a JSONObject holding a "request" object, otherwise the cast or
     * getJSONObject throws here.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        dataList?.let {
            val jobReqObj = it.get(position) as JSONObject
            holder.setData(jobReqObj.getJSONObject("request"),position)
        }
    }

    override fun getItemCount(): Int {
        return dataList?.length() ?: 0
    }

    /**
     * Swaps the whole array and redraws every row.
     */
    fun updateList(requestList: JSONArray?) {
        dataList = requestList
        notifyDataSetChanged()
    }

    /**
     * Removes from the same array the adapter reads, then notifies only that slot so later rows
     * shift up by one; removing position 1 from three rows moves the old row 2 to position 1.
     */
    fun removeItem(position: Int){
        dataList?.remove(position)
        notifyItemRemoved(position)
    }

    fun clearAll(){
        dataList = null
        notifyDataSetChanged()
    }

    /**
     * Read on every call, so each price label uses whatever currency is stored when the row is
     * bound.
     */
    fun getCurrency(): String = SharedHelper.getKey(context, "currency")

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        // The ?: fallbacks apply only when jobReqObj or userObj is null; a missing key makes
        // getString throw JSONException instead of using the fallback.
        fun setData(jobReqObj: JSONObject?, position: Int) {
            var jobId = jobReqObj?.getString("id") ?: ""
            val userObj = jobReqObj?.getJSONObject("user")

            var firstName = userObj?.getString("first_name") ?: ""
            var lastName = userObj?.getString("last_name") ?: ""

            var fullName = "$firstName $lastName"
            itemView.findViewById<AppCompatTextView>(R.id.customerName).text =
                fullName

            var rating = userObj?.getString("rating") ?: "0"
            itemView.findViewById<AppCompatTextView>(R.id.ratingTv).text = rating

            var jobCount = jobReqObj?.getString("orders_count") ?: "0"
            itemView.findViewById<AppCompatTextView>(R.id.jobsCountTv).text = "($jobCount)"

            // Visibility is set in both branches so a recycled row never keeps the duration or
            // distance of the request it showed before.
            if (jobReqObj?.has("pickup_duration") == true){
                var minAway = jobReqObj.getString("pickup_duration") ?: ""
                itemView.findViewById<AppCompatTextView>(R.id.minAwayTv).text = minAway
                itemView.findViewById<AppCompatTextView>(R.id.minAwayTv).visibility = View.VISIBLE
            }else{
                itemView.findViewById<AppCompatTextView>(R.id.minAwayTv).visibility = View.GONE
            }

            if (jobReqObj?.has("pickup_distance") == true){
                var distance = jobReqObj.getString("pickup_distance") ?: ""
                itemView.findViewById<AppCompatTextView>(R.id.distanceAwayTv).text =
                    distance
                itemView.findViewById<AppCompatTextView>(R.id.distanceAwayTv).visibility = View.VISIBLE
            }else{
                itemView.findViewById<AppCompatTextView>(R.id.distanceAwayTv).visibility = View.GONE
            }

            // The weight line needs both the stored "vehicle_weightage" setting equal to "1" and a
            // "vweight" key; a vweight of "500" shows "500 KG".
            if (SharedHelper.getKey(itemView.context, "vehicle_weightage") == "1" &&
                jobReqObj?.has("vweight") == true) {
                var vWeight = jobReqObj.getString("vweight") ?: ""
                itemView.findViewById<TextView>(R.id.weightTv).text =
                    "$vWeight KG"
                itemView.findViewById<TextView>(R.id.weightTv).visibility = View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.weightTv).visibility = View.GONE
            }

            // Kept as the raw string: the accept button label formats it to two decimals in the
            // app locale, but the accept click sends this unformatted value.
            var clientOffer = jobReqObj?.getString("client_offer") ?: "0"
            itemView.findViewById<AppCompatTextView>(R.id.clientOfferTv).text =
                clientOffer

            var fullAcceptBtn = itemView.context.getString(R.string.accept_for) + " " +
                    Utilities.twoDecimalPlace(
                        Utilities.getAppLocale(itemView.context),
                        clientOffer
                    ) + " " + getCurrency()

            itemView.findViewById<AppCompatButton>(R.id.acceptOfferBtn).text =
                fullAcceptBtn
            // Each counter-offer button shows its amount formatted by twoDecimalPlace with the app
            // locale, then a space and the currency.
            itemView.findViewById<AppCompatButton>(R.id.hintOne).text =
                Utilities.twoDecimalPlace(
                    Utilities.getAppLocale(itemView.context),
                    jobReqObj?.getString("counter_offer_one") ?: "0"
                ) + " " + getCurrency()
            itemView.findViewById<AppCompatButton>(R.id.hintTwo).text =
                Utilities.twoDecimalPlace(
                    Utilities.getAppLocale(itemView.context),
                    jobReqObj?.getString("counter_offer_two") ?: "0"
                ) + " " + getCurrency()
            itemView.findViewById<AppCompatButton>(R.id.hintThree).text =
                Utilities.twoDecimalPlace(
                    Utilities.getAppLocale(itemView.context),
                    jobReqObj?.getString("counter_offer_three") ?: "0"
                ) + " " + getCurrency()

            // image_url

            var url = "https://rides.example/storage/" + userObj?.getString("picture") ?: ""
            // The placeholder drawable is shown while the picture loads and stays if loading
            // fails.
            Picasso.get()
                .load(url)
                .placeholder(R.drawable.img_profile_placehodler)
                .error(R.drawable.img_profile_placehodler)
                .into(itemView.findViewById<CircleImageView>(R.id.img01User))

            // Listeners are set again on every bind, replacing those left on a recycled view; each
            // lambda captures this bind's jobId and jobReqObj.
            itemView.findViewById<AppCompatButton>(R.id.skipOfferBtn).setOnClickListener {
                // The skip button removes the row before notifying the listener, while the accept
                // and hint buttons notify first; adapterPosition gives the holder's current
                // position, which earlier removals may have shifted from the bound position.
                removeItem(adapterPosition)
                var offerObj = JSONObject()
                offerObj.put("request_id",jobId)
                offerObj.put("skip_request",true)
                listener.onOfferClick(offerObj)
            }

            itemView.findViewById<AppCompatButton>(R.id.acceptOfferBtn).setOnClickListener {
                var offerObj = JSONObject()
                offerObj.put("request_id",jobId)
                offerObj.put("offer_price",clientOffer)
                listener.onOfferClick(offerObj)
                removeItem(adapterPosition)
            }

            // Unlike accept, each hint button sends the formatted string from twoDecimalPlace as
            // "offer_price", recomputed from jobReqObj at click time.
            itemView.findViewById<AppCompatButton>(R.id.hintOne).setOnClickListener {
                var hintOne = Utilities.twoDecimalPlace(
                    Utilities.getAppLocale(itemView.context),
                    jobReqObj?.getString("counter_offer_one") ?: "0"
                )
                var offerObj = JSONObject()
                offerObj.put("request_id",jobId)
                offerObj.put("offer_price",hintOne)
                listener.onOfferClick(offerObj)
                removeItem(adapterPosition)
            }

            itemView.findViewById<AppCompatButton>(R.id.hintTwo).setOnClickListener {
                var hintTwo = Utilities.twoDecimalPlace(
                    Utilities.getAppLocale(itemView.context),
                    jobReqObj?.getString("counter_offer_two") ?: "0"
                )
                var offerObj = JSONObject()
                offerObj.put("request_id",jobId)
                offerObj.put("offer_price",hintTwo)
                listener.onOfferClick(offerObj)
                removeItem(adapterPosition)
            }

            itemView.findViewById<AppCompatButton>(R.id.hintThree).setOnClickListener {
                var hintThree = Utilities.twoDecimalPlace(
                    Utilities.getAppLocale(itemView.context),
                    jobReqObj?.getString("counter_offer_three") ?: "0"
                )
                var offerObj = JSONObject()
                offerObj.put("request_id",jobId)
                offerObj.put("offer_price",hintThree)
                listener.onOfferClick(offerObj)
                removeItem(adapterPosition)
            }

        }

    }
}
