/*
 * Gson fills this holder from JSON with a vehicle list and message.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class VehicleResponse {

    @SerializedName("vehicles")
    var vehicles  : ArrayList<VehicleModel> = arrayListOf()

    /**
     * Nullable, since Gson can write an explicit JSON null over the default.
     */
    @SerializedName("message")
    var message  : String? = ""

}
