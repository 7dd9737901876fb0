/*
 * Plain holder for one booking's fields, with property names in the same snake_case form as the
 * keys they carry, most of them nullable with zero or empty defaults.
 */
package com.pelvedor.swiftryde.models

class BookingDetailsModel {
    var created_at: String? = ""

    var updated_at: String? = ""

    var driver_id: Long? = 0

    /**
     * Both latitudes are non-null Float defaulting to 0f, unlike the nullable longitudes, so
     * callers can read latitudes without null checks.
     */
    var destination_latitude = 0f
    var towards_destination = 0

    var id: Long? = 0
    var vehicle_type_id: Long? = 0
    var rider_id: Long? = 0
    var waypoints: String? = ""
    var booking_no: String? = ""
    var payment_mode: Int? = 0
    var pickup_latitude = 0f
    var promotion_title: String? = ""
    var pickup_longitude: Float? = 0f
    var destination_longitude: Float? = 0f
    var booking_status: Int? = 0
    var city_id: Long? = 0
    var state_id: Long? = 0
    var country_id: Int? = 0
    var currency: String? = ""
    var family_member_id: String? = ""
    var destination_location: String? = ""
    var pickup_location: String? = ""
    /**
     * Arrival time and date are kept as two separate strings, not as one parsed timestamp.
     */
    var arrival_time: String? = ""
    var arrival_date: String? = ""

}
