// Stand-in for Google Play services Maps: CameraUpdateFactory (not served with the support library; needs the Google Play services app).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Each factory wraps a Change that turns the current camera position into the next one; computed
 * zooms pass through GoogleMap.clampZoom.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                return cameraPosition;
            }
        });
    }

    /** Centres on the bounds, zoomed so that their larger side spans about the map's width (padding ignored). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                double south = bounds.southwest.latitude, north = bounds.northeast.latitude;
                double west = bounds.southwest.longitude, east = bounds.northeast.longitude;
                // Bounds that cross the antimeridian wrap around: west 170 and east -170 give a
                // longitude span of 20 degrees.
                double lngSpan = east >= west ? east - west : east - west + 360.0;
                double span = Math.max(north - south, lngSpan);
                float zoom = span <= 0 ? GoogleMap.MAX_ZOOM
                        : (float) (Math.log(360.0 / span) / Math.log(2));
                LatLng center = new LatLng((south + north) / 2, west + lngSpan / 2);
                return new CameraPosition.Builder().target(center).zoom(GoogleMap.clampZoom(zoom)).build();
            }
        });
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                return new CameraPosition.Builder().target(current.target)
                        .zoom(GoogleMap.clampZoom(current.zoom + amount)).build();
            }
        });
    }
}
