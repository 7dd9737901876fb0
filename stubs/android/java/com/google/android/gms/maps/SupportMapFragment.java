// Stand-in for Google Play services Maps: SupportMapFragment, the support-library map fragment (not served with the support
// library; needs the Google Play services app). Same view and map as MapFragment: a RelativeLayout holding views with
// ids 1 and 2 (BaseActivity.setLocationButton looks them up); getMapAsync answers on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MapFragment.createMapView(inflater.getContext());
    }

    /**
     * No main-thread check, unlike the real getMapAsync.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        MapFragment.postMapReady(map, callback);
    }
}
