/*
 * Shows each PromotionModel title in a RecyclerView row inflated from promotion_row, and reports
 * taps and long presses on a row to the caller's onItemClick listener by item position.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.PromotionModel

class PromotionsAdapter(val context: Context, val list: List<PromotionModel>, val listener: onItemClick): RecyclerView.Adapter<PromotionsAdapter.viewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        return viewHolder(LayoutInflater.from(context).inflate(R.layout.promotion_row, parent, false))
    }

    override fun getItemCount(): Int {
       return list.size
    }

    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        holder.promotionTV.text = list[position].title
        // Handlers are set again on every bind, so a recycled row reports its current position,
        // not the one it first showed.
        holder.clickListener(position, listener)
    }

    class viewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * The !! throws when the view holder is created if promotion_row has no promotion_tv view.
         */
        val promotionTV = itemView.findViewById<TextView>(R.id.promotion_tv)!!
        fun clickListener(position: Int, listener: onItemClick) {
            itemView.setOnClickListener {
                listener.onClick(position)
            }
            itemView.setOnLongClickListener {
                listener.onClickLong(position)
                // Returning true marks the long click as handled.
                true
            }
        }
    }
    interface onItemClick{
        fun onClick(position: Int)
        fun onClickLong(position: Int)
    }
}
