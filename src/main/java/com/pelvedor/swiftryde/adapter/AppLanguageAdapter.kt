/*
 * RecyclerView adapter that lists LanguageModel names and marks selected ones with the primary
 * colour and a tick image. setData replaces the whole list and redraws every row. Taps are
 * reported by position through onItemClick, and the caller changes the selection and calls setData
 * again.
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
import com.pelvedor.swiftryde.models.LanguageModel

class AppLanguageAdapter(val context: Context, val listener: onItemClick) : RecyclerView.Adapter<AppLanguageAdapter.viewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    var list: List<LanguageModel> = ArrayList()

    /**
     * Keeps the given list by reference and refreshes all rows at once.
     */
    fun setData(list: List<LanguageModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val language = itemView.findViewById<TextView>(R.id.language_tv)!!
        val selectedIV = itemView.findViewById<ImageView>(R.id.selected_iv)!!
        fun onBind(position: Int, listener: onItemClick) {
            // A new listener is set on each bind, so a recycled holder reports its latest
            // position.
            itemView.setOnClickListener {
                listener.itemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.language_item_row, parent, false)
        return viewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        holder.onBind(position, listener)
        val model = list[position]
        holder.language.text = model.name
        // Both branches set the colour and the tick, so a recycled row never keeps the previous
        // item's look.
        if (model.isSelected) {
            holder.language.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            holder.selectedIV.visibility = View.VISIBLE
        } else {
            holder.language.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.selectedIV.visibility = View.GONE
        }
    }

    interface onItemClick {
        fun itemClick(pos: Int)
    }
}
