/*
 * Binds a list of promotion models to rows inflated from row_offer_message, filling the title,
 * heading, message and button text and tinting each row with colours given as strings on the
 * model. Only the row's button reports taps, through the ClickListener passed in, using the
 * position the row was bound at.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.PromotionsModel
import com.bumptech.glide.Glide

import java.util.ArrayList

class OfferMessageAdapter(private var context: Context?, private var items: ArrayList<PromotionsModel>, private var listener: ClickListener) : RecyclerView.Adapter<OfferMessageAdapter.MyHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferMessageAdapter.MyHolder {
        // The viewType argument is not used; every row inflates the same layout.
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.row_offer_message, parent, false))

    }

    override fun onBindViewHolder(holder: OfferMessageAdapter.MyHolder, position: Int) {

        var model = items[position]
        holder.titleTV.text = model.title
        holder.offerTV.text = model.heading
        holder.messageTV.text = model.message
        holder.btnTV.text = model.button_text
        // Color.parseColor throws IllegalArgumentException when the string is not a colour such as
        // "#RRGGBB" or a named colour, so a malformed background_color or foreground_color stops
        // the row from binding.
        holder.root.setBackgroundColor(Color.parseColor(model.background_color))
        holder.btnTV.setTextColor(Color.parseColor(model.foreground_color))
        holder.titleTV.setTextColor(Color.parseColor(model.foreground_color))
        holder.offerTV.setTextColor(Color.parseColor(model.foreground_color))
        holder.messageTV.setTextColor(Color.parseColor(model.foreground_color))
        Glide.with(context).load(model.promotion_image).into(holder.img)

        // The click handler is set again on every bind so that a recycled holder reports its new
        // position rather than the old one.
        holder.rootClick(position, listener)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class MyHolder(var view: View) : RecyclerView.ViewHolder(view) {

        var titleTV = view.findViewById<TextView>(R.id.title_tv)
        var offerTV = view.findViewById<TextView>(R.id.offer_tv)
        var messageTV = view.findViewById<TextView>(R.id.message_tv)
        var img = view.findViewById<ImageView>(R.id.img)
        var btnTV = view.findViewById<TextView>(R.id.btn_tv)
        var root = view.findViewById<LinearLayout>(R.id.root)


        fun rootClick(position: Int, listener: ClickListener) {
            btnTV.setOnClickListener {
                listener.onRootClick(position)
            }
        }
    }

    interface ClickListener {
        fun onRootClick(position: Int)
    }
}
