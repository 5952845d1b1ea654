/*
 * Shows a list of UserDoc records in a RecyclerView. Each row is inflated from a layout and shows
 * the document's name and type, plus an image that Glide loads behind a placeholder. The caller
 * may replace dataList but must notify the adapter itself. A tap on a row is passed back as the
 * row's position through IRvItemClick.
 */
package com.talneria.driver.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talneria.driver.R
import com.talneria.driver.model.user_doc.UserDoc

class DocAdapter(
    val context: Context,
    val itemClick: IRvItemClick,
    var dataList:  List<UserDoc>?
) : RecyclerView.Adapter<DocAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_driver_doc, parent, false)
        return MyViewHolder(view)
    }

    /**
     * The click listener is set again on every bind because holders are reused. It reports the
     * position this holder was last bound at.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        dataList?.let{
            holder.setData(it[position])
        }
        holder.itemView.setOnClickListener {
            itemClick.rvItemClick(position)
        }
    }

    /**
     * A null list counts as zero rows, so nothing is bound before the first list is assigned.
     */
    override fun getItemCount(): Int {
        return  if(dataList==null){
            0
        }else{
            dataList!!.size
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(dataObj: UserDoc) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_doc_title).text=dataObj.name
            itemView.findViewById<AppCompatTextView>(R.id.tv_doc_cat).text=dataObj.type
            // The placeholder shows while the image at url loads, and it stays if loading fails.
            Glide.with(context).load(dataObj.url)
                .placeholder(context.getDrawable(R.drawable.doc_placeholder)).into(itemView.findViewById<AppCompatImageView>(R.id.img_doc))
        }
    }
}
