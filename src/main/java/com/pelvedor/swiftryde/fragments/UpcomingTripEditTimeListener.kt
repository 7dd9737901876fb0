/*
 * Reacts to a chosen schedule date by showing the parent fragment's loading bar and sending an
 * edit request for the trip at the stored list position, with the rider's id, secret key and auth
 * token.
 */
package com.pelvedor.swiftryde.fragments

import android.view.View

import com.pelvedor.swiftryde.listeners.ScheduleListener
import com.pelvedor.swiftryde.utils.Utils

import kotlinx.android.synthetic.main.fragment_upcoming_trips.*

class UpcomingTripEditTimeListener(val parent: UpcomingTripsClickListener,val position:Int) :ScheduleListener {

    override fun onSchedule(date: String) {
        parent.fragment.loading_bar.visibility=View.VISIBLE
        parent.fragment.networkController.editUpcomingTrip(parent.fragment.sessionController.getRiderModel().id.toString(),parent.fragment.items[position].trip_id.toString(),date,parent.fragment.sessionController.getRiderModel().secret_key, Utils.getAuthToken(parent.fragment.activity))
    }
}
