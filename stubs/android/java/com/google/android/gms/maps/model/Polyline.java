// Stand-in for Google Play services Maps: Polyline, a line drawn on a GoogleMap (not served with the support library; needs the Google Play services app).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private List<LatLng> points;
    private boolean removed;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    /** Takes the line off its map. */
    public void remove() {
        removed = true;
    }

    /** Whether remove() was called; GoogleMap drops removed lines. */
    public boolean isRemoved() {
        return removed;
    }
}
