/*
 * Lists family members by name and phone number and reports two actions per row through
 * ClickListener: a long press on the whole row and a tap on the more icon. setData replaces the
 * list and rebinds all rows. Each bind attaches both handlers with that row's position captured at
 * bind time.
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
import com.pelvedor.swiftryde.models.FamilyMemberModel

class FamilyAdapter(private val context: Context, private val listener: ClickListener) : RecyclerView.Adapter<FamilyAdapter.MyHolder>() {

    /**
     * Empty until setData is called. The caller's list is held by reference, not copied.
     */
    private var items: ArrayList<FamilyMemberModel> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.row_family, parent, false)
        return MyHolder(itemView)
    }

    fun setData(items: ArrayList<FamilyMemberModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Each position is its own view type, so holders are never shared between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.member_name
        holder.number.text = item.member_phone_no

        holder.rootClick(position, listener)
    }

    class MyHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var name = view.findViewById<TextView>(R.id.name_tv)
        var number = view.findViewById<TextView>(R.id.number_tv)
        var more = view.findViewById<ImageView>(R.id.more_iv)

        fun rootClick(position: Int, listener: ClickListener) {
            // Returning true marks the long press as consumed.
            view.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    listener.onRootLongClick(position)
                    return true
                }
            })
            // Taps on the more icon go to onRootClick. The row itself gets no short-click handler
            // here.
            more.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    listener.onRootClick(position)
                }
            })
        }
    }

    interface ClickListener {
        fun onRootClick(position: Int)
        fun onRootLongClick(position: Int)
    }
}
