package com.pelvedor.swiftryde.marker;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves and turns a marker (the driver's car) to its latest reported place and heading.
 */
public class MarkerAnimation {

    public static void rotateMarker(Marker marker, float toRotation, float startRotation) {
        marker.setRotation(toRotation);
    }

    public static void animateMarkerToGB(Marker marker, Location location) {
        marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
    }
}
