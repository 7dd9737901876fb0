/*
 * RecyclerView adapter for the list of trip stops. Each row shows a SavedPlacesModel's address, or
 * its hint when empty, and reports taps on the row and on the close icon by position through
 * ClickListener. A row whose show flag is false collapses to zero height but stays in the list, so
 * positions still match items.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.SavedPlacesModel

import java.util.ArrayList

class AddStopAdapter(private var context: Context?, private var items: ArrayList<SavedPlacesModel>, private var listener: ClickListener) : RecyclerView.Adapter<AddStopAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddStopAdapter.MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.row_add_stop, parent, false))
    }

    override fun onBindViewHolder(holder: AddStopAdapter.MyHolder, position: Int) {
        val model = items[position]

        // Hidden slots take no room
        holder.root.visibility = if (model.show) View.VISIBLE else View.GONE
        // Visibility and height are reset on every bind because holders are recycled. Otherwise a
        // holder last used for a hidden slot would stay at height 0.
        holder.itemView.layoutParams.height = if (model.show) ViewGroup.LayoutParams.WRAP_CONTENT else 0

        holder.address_tv.hint = model.hint
        holder.address_tv.text = model.address
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // the address is empty.
        holder.close_iv.visibility = if (model.address.isEmpty()) View.INVISIBLE else View.VISIBLE

        // Both listeners pass the position captured at bind time, which matches items as they were
        // at the last bind.
        holder.root.setOnClickListener {
            listener.onRootClick(position)
        }

        holder.close_iv.setOnClickListener {
            listener.onCloseClick(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class MyHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var root = view.findViewById<LinearLayout>(R.id.root)!!
        var address_tv = view.findViewById<TextView>(R.id.address_tv)!!
        var close_iv = view.findViewById<ImageView>(R.id.close_iv)!!
    }

    interface ClickListener {
        fun onCloseClick(position: Int)
        fun onRootClick(position: Int)
    }
}
