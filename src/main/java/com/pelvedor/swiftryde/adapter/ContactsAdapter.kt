/*
 * Lists phone contacts with a name, a number and a check icon that shows only for selected
 * entries, and narrows the list by a typed prefix. The secondary constructor has to be used,
 * because it fills the lateinit context, list, listOriginal and listener that binding and
 * filtering read. setFilter switches the displayed list between listOriginal and a filtered copy,
 * then rebinds everything. Taps go to onItemClick with the contact and its position in the
 * currently displayed list.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.PhoneContactModel
import de.hdodenhof.circleimageview.CircleImageView

class ContactsAdapter() : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {
    lateinit var context:Context
    /**
     * These are the contacts currently shown. getItemCount and onBindViewHolder read this list,
     * and setFilter replaces it.
     */
    lateinit var list:ArrayList<PhoneContactModel>
    /**
     * setFilter always searches this list rather than the displayed one, so each query filters
     * from the full set instead of narrowing the previous result.
     */
    lateinit var listOriginal : ArrayList<PhoneContactModel>
    lateinit var listener:onItemClick

    constructor(
        context:Context,
        list: ArrayList<PhoneContactModel>,
        listener: onItemClick
    ) : this(){
        this.list = list
        this.listOriginal = list
        this.listener = listener
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder(
            LayoutInflater.from(context).inflate(R.layout.contact_row_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val item = list[position]
        holder.nameTV.text = item.name
        holder.number.text = item.number

        // Both branches set visibility because a recycled holder may still show the icon from an
        // earlier contact.
        if (item.isSelected){
            holder.selectIV.visibility = View.VISIBLE
        }else{
            holder.selectIV.visibility = View.GONE
        }
        holder.bind(listener,position,list[position])
    }

    fun setFilter(query: String) {
        val list = ArrayList<PhoneContactModel>()
        // An empty query restores the full list.
        if (query.length==0) {
            this.list = listOriginal
        }else{
            for (i in 0 until listOriginal.size){
                // This is a case-insensitive prefix match on either name or headerName. For query
                // "an", a contact named "Andrew" is kept, and so is one whose headerName starts
                // with "An" even if its name does not.
                if (listOriginal[i].name.startsWith(query,true) || listOriginal[i].headerName.startsWith(query,true)){
                    listOriginal[i].name.subSequence(0,query.length-1)
                    list.add(listOriginal[i])
                }
            }
            this.list = list
        }
        notifyDataSetChanged()
    }

    class ContactViewHolder : RecyclerView.ViewHolder{
        val picIV : CircleImageView
        val nameTV : TextView
        val number : TextView
        val selectIV : ImageView

        constructor(itemView: View) : super(itemView){
            // The non-null assertions make holder construction throw if the inflated row layout
            // lacks any of these views.
            picIV = itemView.findViewById<CircleImageView>(R.id.pic_iv)!!
            nameTV= itemView.findViewById<TextView>(R.id.name_tv)!!
            number = itemView.findViewById<TextView>(R.id.number_tv)!!
            selectIV = itemView.findViewById<ImageView>(R.id.select_iv)!!
        }

        fun bind(listener:onItemClick,position:Int,phoneContactModel: PhoneContactModel){
            itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    listener.onClick(position,phoneContactModel)
                }
            })
        }
    }

    interface onItemClick{
        fun onClick(position:Int,phoneContactModel: PhoneContactModel)
    }
}
