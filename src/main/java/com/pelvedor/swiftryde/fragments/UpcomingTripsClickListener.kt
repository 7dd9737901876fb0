/*
 * Routes taps from the upcoming-trips list to the fragment: editing time opens a schedule sheet,
 * and cancelling hands the tapped item to the fragment's cancelRide.
 */
package com.pelvedor.swiftryde.fragments

import com.pelvedor.swiftryde.adapter.UpcomingTripsAdapter
import com.pelvedor.swiftryde.utils.Utils

class UpcomingTripsClickListener(val fragment: UpcomingTripFragment) :
    UpcomingTripsAdapter.ClickListener {

    override fun onEditTimeClick(position: Int) {
        if (fragment.items.size > 0) {
            // The sheet's listener is given this object and the tapped position.
            Utils.scheduleSheetDialog(
                fragment.activity,
                UpcomingTripEditTimeListener(this, position)
            )
        }
    }

    override fun onCancelRideClick(position: Int) {
        if (fragment.items.size > 0) {
            fragment.cancelRide(fragment.items[position])
        }
    }
}
