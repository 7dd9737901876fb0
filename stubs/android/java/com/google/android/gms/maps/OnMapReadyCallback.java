// Stand-in for Google Play services Maps: OnMapReadyCallback (not served with the support library; needs the Google Play services app).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
