/*
 * Shows a list of upcoming trips as rows, each with date, vehicle type, fare range and pickup and
 * destination places. Rows are inflated in onCreateViewHolder and filled from the list in
 * onBindViewHolder. The edit-time and cancel-ride buttons of each row pass that row's position to
 * the ClickListener supplied at construction.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.UpcomingTripModel

class UpcomingTripsAdapter(private val context: Context?, private val items: ArrayList<UpcomingTripModel> , private val listener: ClickListener) :
        RecyclerView.Adapter<UpcomingTripsAdapter.MyHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_upcoming_trips, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items[position]
        holder.dateTimeTV.text = item.arrival_date
        holder.typeTV.text = item.vehicle_type_title
        // Builds text such as "$ 10-15" from currency, min_fare and max_fare; a null currency
        // throws at the !! operator.
        holder.costTV.text = item.currency!! + " " + item.min_fare + "-" + item.max_fare
        holder.fromTv.text = item.pickup_location
        holder.toTv.text = item.destination_location

        // Handlers are set again on each bind, so a reused holder reports the position it was last
        // bound to.
        holder.rootClick(position, listener)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so holders are only reused for the same position.
        return position
    }

    interface ClickListener
    {
        fun onEditTimeClick(position: Int)
        fun onCancelRideClick(position: Int)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view)
    {
        var view = view
        var dateTimeTV = view.findViewById<TextView>(R.id.date_time_tv)
        var typeTV = view.findViewById<TextView>(R.id.type_tv)
        var costTV = view.findViewById<TextView>(R.id.cost_tv)
        var fromTv = view.findViewById<TextView>(R.id.from_tv)
        var toTv = view.findViewById<TextView>(R.id.to_tv)
        var editTimeBtn = view.findViewById<Button>(R.id.edit_time_btn)
        var cancelRideBtn = view.findViewById<Button>(R.id.cancel_ride_btn)


        /**
         * The position is captured in both lambdas when they are set, not looked up when clicked.
         */
        fun rootClick(position: Int, listener: ClickListener)
        {
            editTimeBtn.setOnClickListener {
                listener.onEditTimeClick(position)
            }
            cancelRideBtn.setOnClickListener {
                listener.onCancelRideClick(position)
            }
        }

    }
}
