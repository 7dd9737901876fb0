/*
 * Shows languages as rows whose checkbox mirrors each model's isSelected flag. setData swaps in a
 * new list and redraws every row. A tap on a row passes its position to onItemClick, and showing a
 * new selection takes changed flags plus another setData or notify call.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.LanguageModel

class LanguageListAdapter(val context: Context,val listener: onItemClick): RecyclerView.Adapter<LanguageListAdapter.viewHolder>()
{
    var list : List<LanguageModel> = ArrayList()

    fun setData(list: List<LanguageModel>){
        this.list = list
        notifyDataSetChanged()
    }

    class viewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        /**
         * The !! makes creating a row throw at once if the inflated layout lacks either view.
         */
        val language = itemView.findViewById<CheckBox>(R.id.language_cb)!!
        val lang_tv = itemView.findViewById<TextView>(R.id.lang_tv)!!

        fun onBind(position: Int, listener: onItemClick){
            itemView.setOnClickListener {
                listener.itemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_language,parent,false)
        return viewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        holder.onBind(position,listener)
        val model= list.get(position)
        holder.lang_tv.text = model.name
        // The checked state is set from the model on every bind, so a recycled row never keeps the
        // state of the language it showed before.
        holder.language.isChecked = model.isSelected

    }
    interface onItemClick{
        fun itemClick(position: Int)
    }
}
