/*
 * Handles the schedule button on SearchResultActivity. When the session has no arrival date, it
 * opens the schedule sheet. Once a date is chosen, it books the car if the pickup location is
 * confirmed, or else asks the user to confirm it first.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.view.View

import com.pelvedor.swiftryde.listeners.ScheduleListener
import com.pelvedor.swiftryde.utils.Utils

internal class SearchResultScheduleClickListener(private val activity: SearchResultActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A null or empty arrival date opens the sheet; any stored date makes the click do
        // nothing.
        if (activity.sessionController.arrivalDate.isNullOrEmpty()) {
            Utils.scheduleSheetDialog(activity, object : ScheduleListener {
                override fun onSchedule(date: String) {
                    if (activity.locationConfirmed) {
                        activity.bookCar()
                    } else {
                        val intent = Intent(
                            activity.applicationContext,
                            ConfirmPickupLocationActivity::class.java
                        )

                        // The confirmation result returns to the activity under
                        // CONFIRM_PICKUP_REQUEST.
                        activity.startActivityForResult(
                            intent,
                            activity.CONFIRM_PICKUP_REQUEST
                        )
                    }
                }
            })
        }
    }
}
