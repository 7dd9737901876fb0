/*
 * Lists CMS page titles as tappable rows. The list is given at construction, and each tap passes
 * the row's position, which indexes that same public list, to OnItemClick.
 */
package com.pelvedor.swiftryde.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.CMSPagesModel

class LegalLinksAdapter(val list: ArrayList<CMSPagesModel>, private val click: OnItemClick): RecyclerView.Adapter<LegalLinksAdapter.CMSViewHolder>() {


    class CMSViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
       val titleTV = itemView.findViewById<TextView>(R.id.links_tv)!!
        fun onBind(position: Int,click: OnItemClick){
            itemView.setOnClickListener {
                click.onClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CMSViewHolder {
        // Inflates with the parent's context, so the adapter needs no Context of its own.
        val view =LayoutInflater.from(parent.context).inflate(R.layout.layout_links_item_row,parent,false)
        return CMSViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CMSViewHolder, position: Int) {
        // A page whose title is null makes this bind throw a NullPointerException.
        holder.titleTV.text = list[position].title!!
        holder.onBind(position,click)
    }

    interface OnItemClick{
        fun onClick(position: Int)
    }
}
