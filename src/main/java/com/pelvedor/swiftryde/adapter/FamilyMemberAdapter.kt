/*
 * Shows family members as rows in a RecyclerView. setData replaces the list and triggers a full
 * rebind. Each bind fills in the member's name, loads the rider's image into row 0, and shows a
 * tick for members whose selected flag is set. A tap on a row passes its position to
 * ClickListener; the adapter holds no selection state of its own and only mirrors each model's
 * flag when rebound.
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
import com.pelvedor.swiftryde.utils.SessionController
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView

class FamilyMemberAdapter(private var context:Context,private var listener: ClickListener):RecyclerView.Adapter<FamilyMemberAdapter.MyHolder>() {
    private var items:ArrayList<FamilyMemberModel> = ArrayList()

    class MyHolder(var view: View):RecyclerView.ViewHolder(view){
        var name = view.findViewById<TextView>(R.id.name)
        var img = view.findViewById<CircleImageView>(R.id.img)
        var tick = view.findViewById<ImageView>(R.id.tick)

        // Sets a new click handler on every bind, so the position reported is always the one from
        // the latest bind.
        fun rootClick(position: Int, listener: ClickListener) {
            view.setOnClickListener {
                listener.onRootClick(position)
            }
        }

    }

 interface ClickListener {
  fun onRootClick(position: Int)
  }


    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to it need
     * another notify call before the rows redraw.
     */
    fun setData(items:ArrayList<FamilyMemberModel>){
        this.items = items
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
     var view = LayoutInflater.from(context).inflate(R.layout.row_family_spinner,parent,false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        var model = items[position]
        holder.name.text = model.member_name

        // The first row shows the rider's own picture
        if(position==0) Glide.with(context).load(SessionController.getInstance().riderModel.image).into(holder.img)

        if(model.selected){
            holder.tick.visibility = View.VISIBLE
        }else{
            holder.tick.visibility = View.GONE
        }
        holder.rootClick(position,listener)
    }

    override fun getItemCount() = items.size

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a recycled holder only comes back to the same
     * position; for example, the holder showing the rider's image at row 0 is never reused for row
     * 3.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
