/*
 * Describes one vehicle category for a ride, with fare figures, images, capacity text and the list
 * of vehicles in it, and is filled by Gson from JSON.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class RideTypeModel {
    var selected: Boolean =false
    var vehicle_type_id: Int? = 0
    var vehicle_type_image: String? = ""
    var vehicle_type_name: String? = ""
    var time: String? = ""
    var price: String? = ""
    var cabMessage: String? = ""
    var persons_capacity: String? = ""
    var waitingPrice: String? = ""
    var minEstimatedFares: String? = ""
    var maxEstimatedFares: String? = ""
    var minimum_fare: Double? = 0.0
    var per_min_amount: Double? = 0.0
    var price_per_km: Double? = 0.0
    var currency: String? = ""
    var unselected_image: String? = ""
    var map_marker: String? = ""
    var vehicle_description: String? = ""
    var engine_capacity: String? = ""
    /**
     * The initializer leaves an empty list rather than null when the JSON has no vehicles key.
     */
    @SerializedName("vehicles")
    var vehicles=ArrayList<VehicleModel>()
}
