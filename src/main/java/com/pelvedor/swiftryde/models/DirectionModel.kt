/*
 * Route summary of start and end points at (0, 0) by default, with duration and distance as
 * display strings.
 */
package com.pelvedor.swiftryde.models

import com.google.android.gms.maps.model.LatLng

class DirectionModel {
    var startLatLng = LatLng(0.0, 0.0)
    var endLatLng = LatLng(0.0, 0.0)
    var duration:String=""
    var distance:String=""

}
