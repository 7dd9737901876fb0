/*
 * Shows compliment rows, each with a title and an image loaded by Glide, and reports taps back
 * through ClickListener by row position. Callers replace the whole list with setData, which
 * triggers a full rebind. onBindViewHolder then sets each row's opacity and optional scale
 * animation from the item's isSelected and isFirst flags, and attaches a click handler for that
 * position.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.ComplimentModel
import com.pelvedor.swiftryde.utils.Utils
import com.bumptech.glide.Glide

class ComplimentAdapter(private val context: Context, private val listener: ClickListener) : RecyclerView.Adapter<ComplimentAdapter.MyHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setData is called. setData stores the caller's
     * list reference rather than a copy.
     */
    private var items: ArrayList<ComplimentModel> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.row_compliment, parent, false)
        return MyHolder(itemView)
    }

    fun setData(items: ArrayList<ComplimentModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        Glide.with(context).load(item.image).into(holder.icon)

        // Opacity is set in every case. Selected rows get full opacity and a scale animation,
        // unselected first rows get full opacity, and any other row is dimmed. For example,
        // isFirst=false with isSelected=false gives 0.4.
        if (item.isSelected) {
            Utils.scaleUpAnimation(holder.view, context)
            holder.root.alpha = 1f
        }
        if (item.isFirst && !item.isSelected){
            holder.root.alpha = 1f
        }
        if (!item.isFirst && !item.isSelected){
            holder.root.alpha = 0.4f
        }
        // The position is captured at bind time, and that index is what the listener receives on a
        // tap.
        holder.rootClick(position, listener)
    }

    class MyHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var icon = view.findViewById<ImageView>(R.id.icon_iv)
        var title = view.findViewById<TextView>(R.id.title_tv)
        var root = view.findViewById<FrameLayout>(R.id.root)

        fun rootClick(position: Int, listener: ClickListener) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onRootClick(position)
                }
            })
        }
    }

    interface ClickListener {
        fun onRootClick(position: Int)
    }
}
