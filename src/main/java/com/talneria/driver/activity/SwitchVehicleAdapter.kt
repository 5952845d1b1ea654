/*
 * Binds a nullable Vehicle list to rows, and a null list gives zero rows. Each row shows service
 * name, model and plate. A whole-row tap or a delete tap is forwarded with the Vehicle and a view
 * id to IRvItemClickInterface, which decides the action. The activity replaces dataList and then
 * calls notifyDataSetChanged.
 */
package com.talneria.driver.activity

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talneria.driver.R
import com.talneria.driver.model.vehicle_model.Vehicle
import kotlinx.android.synthetic.main.item_switch_vehicle.view.*

class SwitchVehicleAdapter(
    val context: Context,
    val itemClick: IRvItemClickInterface,
    var dataList: List<Vehicle>?
) : RecyclerView.Adapter<SwitchVehicleAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_switch_vehicle,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        dataList?.let {
            holder.setData(dataList!![position])
        }

        // A whole-row tap reports R.id.img_select, so the receiver treats it as "not delete". The
        // item is looked up by the bound position when the tap happens.
        holder.itemView.setOnClickListener {
            itemClick.rvItemClick(
                dataList?.get(position),
                R.id.img_select
            )
        }
        holder.itemView.btn_delete.setOnClickListener {
            itemClick.rvItemClick(
                dataList?.get(position),
                R.id.btn_delete
            )
        }
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    inner class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun setData(dataObj: Vehicle) {
            itemView.tv_service_name.text = dataObj.serviceType?.name
            itemView.tv_vech_name_color.text = dataObj.serviceModel
            itemView.tv_numb_plate.text = dataObj.serviceNumber

            // The selected vehicle shows its marker and hides the delete button, so it cannot be
            // deleted from this list.
            if (dataObj.isSelected != 1) {
                itemView.img_select.visibility = View.GONE
                itemView.btn_delete.visibility = View.VISIBLE
            } else {
                itemView.img_select.visibility = View.VISIBLE
                itemView.btn_delete.visibility = View.GONE
            }

            // Any isApproved other than 1, including 0, colours the indicator red.
            if (dataObj.isApproved != 1) {
                itemView.lay_indicator.setCardBackgroundColor(Color.RED)
            } else {
                itemView.lay_indicator.setCardBackgroundColor(Color.GREEN)
            }
        }
    }
}
