package com.pelvedor.swiftryde.fragments

import com.pelvedor.swiftryde.adapter.UpcomingTripsAdapter
import com.pelvedor.swiftryde.utils.Utils

class UpcomingTripFragmentSetupRVClosure(val fragment: UpcomingTripFragment) :
    UpcomingTripsAdapter.ClickListener {

    override fun onEditTimeClick(position: Int) {
        if (fragment.items.size > 0) {
            Utils.scheduleSheetDialog(
                fragment.activity,
                UpcomingTripFragmentSetupRVOnEditTimeClickClosure1x1(this, position)
            )
        }
    }

    override fun onCancelRideClick(position: Int) {
        if (fragment.items.size > 0) {
            fragment.cancelRide(fragment.items[position])
        }
    }
}
