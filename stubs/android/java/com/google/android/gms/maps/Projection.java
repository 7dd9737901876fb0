// Stand-in for Google Play services Maps: Projection, what part of the earth the map shows (not served with the support library; needs the Google Play services app).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /** About a screen's worth of map around the camera target: 360 degrees / 2^zoom across. */
    public VisibleRegion getVisibleRegion() {
        // Ignores view size and bearing, unlike the real projection.
        double half = 180.0 / Math.pow(2, camera.zoom);
        LatLng c = camera.target;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(c.latitude - half, c.longitude - half),
                new LatLng(c.latitude + half, c.longitude + half)));
    }
}
