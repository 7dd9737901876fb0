/*
 * Gson-mapped response with a message plus booking and driver details, whose nested objects start
 * non-null, so keys absent from the JSON leave empty defaults.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class ArrivingNowResponse {
    @SerializedName("message")
     var message: String? = ""
    @SerializedName("booking_details")
     var booking_details = BookingDetailsModel()
    @SerializedName("driver_details")
     var driver_details = DriverDetailsModel()
}
