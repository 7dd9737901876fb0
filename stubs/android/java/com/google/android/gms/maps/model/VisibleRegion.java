// Stand-in for Google Play services Maps: VisibleRegion, the part of the map on screen (not served with the support library; needs the Google Play services app).
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
