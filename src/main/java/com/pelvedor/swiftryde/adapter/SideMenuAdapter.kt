/*
 * Builds the side menu list from row_side_menu rows, each showing a SideMenuModel's icon resource
 * and title and, when the model has one, its wallet text. Tapping a row passes the position it was
 * bound at to the ClickListener, and the listener is replaced on every bind so recycled rows
 * report their current position.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.SideMenuModel

class SideMenuAdapter(private var context: Context, private var items: ArrayList<SideMenuModel>, private var listener: ClickListener) : RecyclerView.Adapter<SideMenuAdapter.MyHolder>() {

    class MyHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var icon = view.findViewById<ImageView>(R.id.icon_iv)!!
        var title = view.findViewById<TextView>(R.id.title_tv)!!
        var wallet = view.findViewById<TextView>(R.id.wallet_tv)!!
        var root = view.findViewById<LinearLayout>(R.id.root)!!

        fun rootClick(position: Int, listener: ClickListener) {
            root.setOnClickListener {
                listener.onRootClick(position)
            }
        }
    }

    interface ClickListener {
        fun onRootClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_side_menu, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val model = items[position]
        holder.icon.setImageResource(model.drawableRes)
        holder.title.text = model.title
        // Both branches set visibility because holders are recycled: without them, a row that hid
        // its wallet would stay hidden for a model that has one, or show an old value for a model
        // without one. A null or empty wallet hides the view.
        if (model.wallet.isNullOrEmpty()) {
            holder.wallet.visibility = View.GONE
        } else {
            holder.wallet.visibility = View.VISIBLE
            holder.wallet.text = model.wallet
        }
        holder.rootClick(position, listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
