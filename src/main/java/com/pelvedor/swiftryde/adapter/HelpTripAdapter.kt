/*
 * Lists help topics by title and reports which one was tapped. The list is fixed at construction.
 * Each bind sets the title text and puts a click handler on the title view that passes the bound
 * position to ClickListener.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.HelpModel

class HelpTripAdapter(private var context:Context?,private var items:ArrayList<HelpModel>,private var listener: ClickListener):RecyclerView.Adapter<HelpTripAdapter.MyHolder>(){

    class MyHolder(var view: View):RecyclerView.ViewHolder(view) {
        var title = view.findViewById<TextView>(R.id.title)

        /**
         * Only taps on the title view itself are reported, not taps elsewhere in the row.
         */
        fun rootClick(position: Int, listener: ClickListener) {
            title.setOnClickListener {
                listener.onRootClick(position)
            }
        }

    }

    interface ClickListener {
        fun onRootClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {

        var view = LayoutInflater.from(context).inflate(R.layout.row_help_trip,parent,false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        var model = items[position]
        holder.title.text = model.help_title

        holder.rootClick(position,listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Using the position as the view type keeps each recycled holder tied to a single row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
