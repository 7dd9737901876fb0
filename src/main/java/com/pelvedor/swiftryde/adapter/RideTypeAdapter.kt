/*
 * Lists ride types with a name, a time and a fare range, and switches each row's image between a
 * selected and an unselected picture according to the model's selected flag. Tapping anywhere on a
 * row reports its position to the ClickListener. The adapter never changes selection itself, so a
 * new selection only shows after the models' selected flags change and the rows are bound again.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.RideTypeModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class RideTypeAdapter(private var context: Context?, private var items: ArrayList<RideTypeModel>, private var listener: ClickListener) : RecyclerView.Adapter<RideTypeAdapter.MyHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RideTypeAdapter.MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.row_ride_type, parent, false))

    }

    override fun onBindViewHolder(holder: RideTypeAdapter.MyHolder, position: Int) {

        var model = items[position]
        holder.ride_type_tv.text = model.vehicle_type_name
        holder.time_tv.text = model.time
        // The currency comes before the minimum only: currency "$", minimum 5 and maximum 9 give
        // "$5 - 9".
        holder.price_tv.text = model.currency + model.minEstimatedFares + " - " + model.maxEstimatedFares
        if(model.selected)
        // DiskCacheStrategy.ALL keeps both the downloaded image and its resized copy on disk, so
        // switching between the two pictures can reuse files already cached.
        Glide.with(context).load(model.vehicle_type_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ride_type_iv)
        else
            Glide.with(context).load(model.unselected_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ride_type_iv)

        holder.rootClick(position, listener)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a holder is only recycled into the same
        // position.
        return position
    }

    class MyHolder(var view: View) : RecyclerView.ViewHolder(view) {

        var ride_type_iv = view.findViewById<CircleImageView>(R.id.ride_type_iv)
        var ride_type_tv = view.findViewById<TextView>(R.id.ride_type_tv)
        var time_tv = view.findViewById<TextView>(R.id.time_tv)
        var price_tv = view.findViewById<TextView>(R.id.price_tv)
        var root = view.findViewById<LinearLayout>(R.id.root)
        fun rootClick(position: Int, listener: ClickListener) {
            // The listener covers the whole item view and is set again on each bind so it carries
            // the current position.
            view.setOnClickListener {
                listener.onRootClick(position)
            }
        }
    }

    interface ClickListener {
        fun onRootClick(position: Int)
    }
}
