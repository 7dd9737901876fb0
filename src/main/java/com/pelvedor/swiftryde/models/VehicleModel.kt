/*
 * Holds one vehicle's details with its driver's name, gender and rating, its position, heading,
 * description and a distance, each as a mutable nullable field starting at zero or an empty
 * string.
 */
package com.pelvedor.swiftryde.models

class VehicleModel {
    var vehicle_id : Long? = 0
    var vehicle_name : String? = ""
    var driver_id : Long? = 0
    var firstname : String? = ""
    var lastname : String? = ""
    var gender : Int? = 0
    var rating : String? = ""
    var car_type : String? = ""
    var latitude : Double? = 0.0
    var longitude : Double? = 0.0
    var heading : Float? = 0.0f
    var average_rating : Float? = 0.0f
    var vehicle_image : String? = ""
    var vehicle_model : String? = ""
    var model_year : String? = ""
    var color : String? = ""
    var number_plate : String? = ""
    var persons_capacity : String? = ""

    var distance: Float? = 0.0f

    var map_marker : String? = ""
}
