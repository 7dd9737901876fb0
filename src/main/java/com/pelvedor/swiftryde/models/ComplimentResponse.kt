/*
 * Gson-mapped reply holding a booking id and its list of compliments.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class ComplimentResponse {
    @SerializedName("booking_id")
    var booking_id: Long? = 0
    @SerializedName("compliments")
    var compliments = ArrayList<ComplimentModel>()

}
