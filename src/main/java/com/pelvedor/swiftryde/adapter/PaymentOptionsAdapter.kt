/*
 * Shows payment methods as rows with a card number and an icon, marks the default method with a
 * check image, and hides rows whose show flag is false. Taps and long presses report the row
 * position to the onItemClick listener.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.PaymentMethodsModel
import com.bumptech.glide.Glide

class PaymentOptionsAdapter(val context: Context, val list: List<PaymentMethodsModel>, val listener: onItemClick): RecyclerView.Adapter<PaymentOptionsAdapter.viewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        return viewHolder(LayoutInflater.from(context).inflate(R.layout.payment_option_row, parent, false))
    }

    override fun getItemCount(): Int {
return list.size
    }

    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        holder.paymentTV.text = list[position].card_no
        // asBitmap loads the icon as a still bitmap; credit_debit is shown while the icon loads
        // and again if the load fails.
        Glide.with(context).load(list[position].icon).asBitmap()
                .placeholder(R.drawable.credit_debit).error(R.drawable.credit_debit).into(holder.paymentIV)
        holder.clickListener(position, listener)
        // Only an explicit 0 hides the check; null, 1 or any other value keeps it visible.
        if(list[position].is_default != null && list[position].is_default == 0) {
            holder.checkIV.visibility = View.GONE
        }
        else
         holder.checkIV.visibility = View.VISIBLE

        // GONE collapses a hidden row so that it takes no space in the list.
        if(list[position].show)
            holder.root.visibility = View.VISIBLE
        else
            holder.root.visibility = View.GONE

    }

    class viewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val paymentTV = itemView.findViewById<TextView>(R.id.payment_tv)!!
        val paymentIV = itemView.findViewById<ImageView>(R.id.payment_iv)!!
        val checkIV = itemView.findViewById<ImageView>(R.id.checked_iv)!!
        val root = itemView.findViewById<CardView>(R.id.root)

        fun clickListener(position: Int, listener: onItemClick) {
            itemView.setOnClickListener {
                listener.onClick(position)
            }
            itemView.setOnLongClickListener {
                listener.onClickLong(position)
                // Returning true consumes the long press, so a plain click is not also delivered.
                true
            }
        }

    }
    interface onItemClick{
        fun onClick(position: Int)
        fun onClickLong(position: Int)
    }
}
