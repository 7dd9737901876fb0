/*
 * Lists cancel reasons as radio rows inflated from row_cancel_reason, each filled from the
 * CancelReasonModel at its position. The checked mark comes from the model's isSelected on every
 * bind, and a tap only passes the row position to the ClickListener, so a new selection shows once
 * the caller changes the models and the rows are rebound.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.CancelReasonModel

class CancelReasonAdapter(private var context: Context, private var items: ArrayList<CancelReasonModel>, private var listener: ClickListener) : RecyclerView.Adapter<CancelReasonAdapter.MyHolder>() {

    class MyHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var reason = view.findViewById<RadioButton>(R.id.reason_rb)!!
        var root = view.findViewById<LinearLayout>(R.id.root)!!

        fun rootClick(position: Int, listener: ClickListener) {
            // Each bind sets a fresh listener, replacing the one a recycled holder kept, so the
            // tap reports the position bound last.
            root.setOnClickListener {
                listener.onRootClick(position)
            }
        }
    }

    interface ClickListener {
        fun onRootClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_cancel_reason, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val model = items[position]
        holder.reason.text = model.title
        holder.reason.isChecked = model.isSelected
        holder.rootClick(position, listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
