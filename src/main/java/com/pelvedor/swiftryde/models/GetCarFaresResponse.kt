/*
 * Gson-mapped fare response with the vehicle types list and a message. The property messsage is
 * bound to the "message" key by its SerializedName annotation.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class GetCarFaresResponse {
    @SerializedName("vehicle_types")
    var vehicle_types: ArrayList<RideTypeModel> = ArrayList()

    @SerializedName("message")
    var messsage: String?= ""


}
