/*
 * Driver profile, position and vehicle data; only languages has an explicit Gson key, and the
 * other properties match their keys by name.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class DriverDetailsModel {
    var driver_id: Long? = 0

    var firstname: String? = ""
    var lastname: String? = ""
    /**
     * mobile is the only non-nullable string in this model.
     */
    var mobile = ""
    var gender: Int? = 0

    @SerializedName("languages")
    var languages = ArrayList<LanguageModel>()

    var latitude: Float? = 0f
    var longitude: Float? = 0f
    var heading: Float? = 0f
    var email: String? = ""
    var image: String? = ""
    var distance: Float? = 0f
    var vehicle_model: String? = ""
    var vehicle_name: String? = ""
    var vehicle_color: String? = ""
    var average_rating: Float? = 0f
    var number_plate: String? = ""
    var map_marker: String? = ""
}
