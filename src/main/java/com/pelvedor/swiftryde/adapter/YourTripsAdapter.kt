/*
 * A RecyclerView adapter that shows a list of trips, one row per YourTripModel, with route map,
 * driver avatar, name, destination, date, fare, card number, status and payment method.
 * onCreateViewHolder inflates the row layout into a MyHolder, which looks up its child views once.
 * onBindViewHolder then fills those views from the item at the given position and sets a click
 * handler that passes that position to the supplied ClickListener. The list is read by index on
 * each bind.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.YourTripModel
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The context is nullable. Strings are fetched with safe calls, but status colours use !!, so
 * binding a status from 0 to 4 with a null context throws.
 */
class YourTripsAdapter(private val context: Context?, private val items: ArrayList<YourTripModel>,private val listener: ClickListener) :
        RecyclerView.Adapter<YourTripsAdapter.MyHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_your_trips, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items[position]

        // Glide shows the placeholder drawable until the bitmap loads from the item's URL, and
        // with(context) ties the request to that context.
        Glide.with(context)
                .load(item.route_image)
                .asBitmap()
                .placeholder(R.drawable.row_map_image1)
                .into(holder.mapIV)  //imageView to set thumbnail to

        Glide.with(context)
                .load(item.avatar)
                .asBitmap()
                .placeholder(R.drawable.driver)
                .into(holder.avatarIV)  //imageView to set thumbnail to

        holder.nameTV.text = item.driver_name
        holder.locationTV.text = item.destination_title
        holder.dateTV.text = item.trip_date_time
        holder.priceTV.text = item.currency + " " + item.fare
        // The card number is hidden when it is null, empty or exactly "0". Visibility is set in
        // both branches because a recycled holder may still be GONE from an earlier row.
        if (item.card_number.isNullOrEmpty() || "0".equals(item.card_number))
            holder.cardNoTv.visibility = View.GONE
        else {
            holder.cardNoTv.visibility = View.VISIBLE
            holder.cardNoTv.text = item.card_number
        }

        // Status codes 0 to 4 each set a label and a colour. Any other value sets neither, so the
        // row keeps whatever text and colour the holder last showed.
        when (item.trip_status) {

            0 -> {
                holder.statusTV.text = context?.getString(R.string.pending)
                holder.statusTV.setTextColor(ContextCompat.getColor(context!!, R.color.orange))
            }

            1 -> {
                holder.statusTV.text = context?.getString(R.string.accepted)
                holder.statusTV.setTextColor(ContextCompat.getColor(context!!, R.color.green_color))
            }

            2 -> {
                holder.statusTV.text = context?.getString(R.string.rejected)
                holder.statusTV.setTextColor(ContextCompat.getColor(context!!, R.color.red_dark))
            }
            3 -> {
                holder.statusTV.text = context?.getString(R.string.completed)
                holder.statusTV.setTextColor(ContextCompat.getColor(context!!, R.color.green_color))
            }
            4 -> {
                holder.statusTV.text = context?.getString(R.string.cancelled)
                holder.statusTV.setTextColor(ContextCompat.getColor(context!!, R.color.red_dark))

            }
        }

        // Only 0 means cash; every other value, including unknown ones, shows the credit/debit
        // icon and label.
        when (item.payment_method) {

            0 -> {
                holder.methodIV.setImageResource(R.drawable.cash)
                holder.priceTypeTV.text = context?.getString(R.string.cash)
            }
            else -> {
                holder.methodIV.setImageResource(R.drawable.credit_debit)
                holder.priceTypeTV.text = context?.getString(R.string.credit_debit)
            }

        }


        // The position is captured at bind time, so a click reports the index this row had when it
        // was last bound.
        holder.rootClick(position, listener)
    }

    /**
     * The id is simply the position, for example row 3 has id 3, so an item that moves gets a new
     * id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position makes each row its own view type, so a holder is reused only for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface ClickListener {
        fun onRootClick(position: Int)
    }

    /**
     * The holder caches the child views of row_your_trips once, when it is created.
     */
    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

        var view = view
        var mapIV = view.findViewById<ImageView>(R.id.map_iv)
        var avatarIV = view.findViewById<CircleImageView>(R.id.avatar_iv)
        var nameTV = view.findViewById<TextView>(R.id.name_tv)
        var modelTV = view.findViewById<TextView>(R.id.model_tv)
        var locationTV = view.findViewById<TextView>(R.id.address_tv)
        var statusTV = view.findViewById<TextView>(R.id.status_tv)
        var dateTV = view.findViewById<TextView>(R.id.time_tv)
        var priceTypeTV = view.findViewById<TextView>(R.id.price_type_tv)
        var methodIV = view.findViewById<ImageView>(R.id.payment_iv)
        var priceTV = view.findViewById<TextView>(R.id.price_tv)
        var cardNoTv = view.findViewById<TextView>(R.id.card_no_tv)

        fun rootClick(position: Int, listener: ClickListener) {
            view.setOnClickListener {
                listener.onRootClick(position)
            }
        }
    }

}
