/*
 * Keeps one shared instance that remembers the last polyline it put on a map, so each new route
 * replaces the old one and stopping clears it.
 */
package com.pelvedor.swiftryde.custom;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws a route on a map as a polyline; one route at a time.
 */
public class MapAnimator {

    private static MapAnimator mapAnimator;

    private Polyline routePolyline;

    public static MapAnimator getInstance() {
        if (mapAnimator == null) {
            mapAnimator = new MapAnimator();
        }
        return mapAnimator;
    }

    public void animateRoute(GoogleMap googleMap, List<LatLng> route) {
        stopAnimation();
        routePolyline = googleMap.addPolyline(new PolylineOptions().addAll(route));
    }

    public void stopAnimation() {
        if (routePolyline != null) {
            routePolyline.remove();
            // Clearing the field makes a second call do nothing instead of removing a line that is
            // already gone.
            routePolyline = null;
        }
    }
}
