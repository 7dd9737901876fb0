/*
 * Wraps the list of upcoming trips read from the JSON key trips.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class UpcomingResponse {

    @SerializedName("trips")
    var trips=ArrayList<UpcomingTripModel>()

}
