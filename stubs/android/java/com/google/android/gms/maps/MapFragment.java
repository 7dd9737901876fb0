// Stand-in for Google Play services Maps: MapFragment, the framework (android.app) map fragment (not served with the support
// library; needs the Google Play services app). Its view is a RelativeLayout holding a map surface (id 1) and a
// my-location button (id 2), the views BaseActivity.setLocationButton looks up; getMapAsync answers on the main looper.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createMapView(inflater.getContext());
    }

    /**
     * No main-thread check here; the real getMapAsync throws when called off the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        postMapReady(map, callback);
    }

    static View createMapView(Context context) {
        RelativeLayout root = new RelativeLayout(context);
        View surface = new View(context);
        surface.setId(1);
        root.addView(surface, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View myLocationButton = new View(context);
        myLocationButton.setId(2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(myLocationButton, params);
        return root;
    }

    static void postMapReady(final GoogleMap map, final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
