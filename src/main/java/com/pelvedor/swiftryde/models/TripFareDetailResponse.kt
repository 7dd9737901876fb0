/*
 * Reply that carries a status, a message, help entries, and the trip's fare breakdown as a
 * ReceiptModel.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class TripFareDetailResponse {
    var status: Int? = 0
    var message: String? = ""

    @SerializedName("help")
    var help = ArrayList<HelpModel>()

    @SerializedName("fare_details")
    var fare_details = ReceiptModel()
}
