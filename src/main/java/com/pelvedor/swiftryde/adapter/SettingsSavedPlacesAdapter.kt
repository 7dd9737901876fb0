/*
 * Lists saved places in settings as row_settings_saved_place rows showing each SavedPlacesModel's
 * name and address. Every row reports two kinds of tap to the ClickListener, a tap on itself and a
 * tap on its delete text, both with the position captured at bind time. Nothing here changes
 * items, so after a delete the caller must remove the entry and notify the adapter before
 * positions line up again.
 */
package com.pelvedor.swiftryde.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.SavedPlacesModel

class SettingsSavedPlacesAdapter(private var context: Context, private var items: ArrayList<SavedPlacesModel>, private var listener: ClickListener) : RecyclerView.Adapter<SettingsSavedPlacesAdapter.MyHolder>() {

    class MyHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var name = view.findViewById<TextView>(R.id.name_tv)!!
        var address = view.findViewById<TextView>(R.id.address_tv)!!
        var delete = view.findViewById<TextView>(R.id.delete_tv)!!
        var root = view.findViewById<LinearLayout>(R.id.root)!!

        fun clicks(position: Int, listener: ClickListener) {
            // Both listeners are set anew on each bind, replacing those of the holder's previous
            // row, so a recycled row reports its current position.
            root.setOnClickListener {
                listener.onRootClick(position)
            }
            delete.setOnClickListener {
                listener.onDeleteClick(position)
            }
        }
    }

    interface ClickListener {
        fun onDeleteClick(position: Int)
        fun onRootClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_settings_saved_place, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val model = items[position]
        holder.name.text = model.name
        holder.address.text = model.address
        holder.clicks(position, listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
