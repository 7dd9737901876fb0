/*
 * One scheduled trip: pickup, destination and waypoints, vehicle type, arrival date text, and a
 * fare range from min_fare to max_fare in currency.
 */
package com.pelvedor.swiftryde.models

class UpcomingTripModel {
    var trip_id:Long? = 0L
    var arrival_date:String? = ""
    var pickup_location:String? = ""
    var destination_location:String? = ""
    var vehicle_type_title:String? = ""
    var waypoints:String? = ""
    var vehicle_type_id:Int? = 0
    var currency:String? = ""
    var min_fare:Double? = 0.0
    var max_fare:Double? = 0.0
}
