/*
 * Snapshot of a driver's position, heading, route point strings and driving flag.
 */
package com.pelvedor.swiftryde.models

class DriverLocationModel {
    var driver_id: Long = 0
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    var heading: Double? = 0.0
    var waypoints: String? = ""
    var polyline_points: String = ""
    var is_driving: Int? = 0
    /**
     * Defaults to "1 min" rather than empty.
     */
    var arrival_time: String? = "1 min"
}
