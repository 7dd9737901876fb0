/*
 * Shows one ride type's image, name and, when present, description and engine capacity. The
 * secondary constructor stores the model as JSON in the fragment arguments, and the lazy property
 * parses it back the first time init reads it during onCreateView.
 */
package com.pelvedor.swiftryde.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.models.RideTypeModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_trip_info.view.*

class TripInfoFragment() : Fragment() {

    // kept in the arguments, so the framework can make the fragment again
    constructor(rideTypeModel: RideTypeModel) : this() {
        // The key "DATA" must match the one read in the lazy property below.
        arguments = Bundle().apply { putString("DATA", Gson().toJson(rideTypeModel)) }
    }

    // Parsed once, on first access; arguments!! throws if the fragment was built with the
    // no-argument constructor and never given arguments.
    private val rideTypeModel by lazy { Gson().fromJson(arguments!!.getString("DATA"), RideTypeModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_trip_info, container, false)
        init(view)
        return view
    }

    private fun init(view: View) {
        // DiskCacheStrategy.ALL keeps both the fetched and the resized image on disk.
        Glide.with(activity)
                .load(rideTypeModel.vehicle_type_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view.cab_iv)
        view.cab_type_tc.text = rideTypeModel.vehicle_type_name

        // Optional details are only shown when the ride type provides them
        if (!rideTypeModel.vehicle_description.isNullOrEmpty()) {
            view.vehicle_desc_tv.visibility = View.VISIBLE
            // The isNullOrEmpty check above rules out null, so !! cannot throw here.
            view.vehicle_desc_tv.text = rideTypeModel.vehicle_description!!
        } else {
            // GONE removes the view from layout, so an empty field leaves no gap.
            view.vehicle_desc_tv.visibility = View.GONE

        }
        if (!rideTypeModel.engine_capacity.isNullOrEmpty()) {
            view.engine_capacity_tv.visibility = View.VISIBLE
            view.engine_capacity_tv.text = rideTypeModel.engine_capacity!!
        } else {
            view.engine_capacity_tv.visibility = View.GONE

        }
    }
}
