/*
 * Wraps the list Gson fills from a response's "trips" array.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class YourTripResponse {

    @SerializedName("trips")
    var trips  : ArrayList<YourTripModel> = arrayListOf()

}
