/*
 * Shows the session's pickup address as text and as a marker on a map fragment, then answers the
 * caller. The map arrives later through onMapReady, which reads the same sessionController start
 * fields that initViews uses. The result sent back depends only on whether the confirm button was
 * pressed.
 */
package com.pelvedor.swiftryde.activity

import android.app.Activity
import android.os.Bundle

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.MarkerOptions

import kotlinx.android.synthetic.main.activity_confirm_pickup_location.*

/**
 * Shows the pickup on the map; confirming it answers RESULT_OK to SearchResultActivity.
 */
class ConfirmPickupLocationActivity : BaseActivity(), OnMapReadyCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_pickup_location)
        initViews()

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    private fun initViews() {
        pickup_tv.text = sessionController.startAddress

        back_iv.setOnClickListener {
            finish()
        }

        // Only this button sets RESULT_OK. Leaving through back_iv or the system back key finishes
        // with Android's default result, RESULT_CANCELED.
        confirm_btn.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Expects startLatLng to be set in the session; both the marker and the camera target use
        // it.
        val pickup = sessionController.startLatLng

        googleMap.addMarker(MarkerOptions()
                .position(pickup)
                .title(sessionController.startAddress))

        // The camera animates to zoom 15, centred on the pickup, instead of jumping straight
        // there.
        val cameraPosition = CameraPosition.Builder()
                .target(pickup)
                .zoom(15f)
                .build()
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.currentActivity = this
    }
}
