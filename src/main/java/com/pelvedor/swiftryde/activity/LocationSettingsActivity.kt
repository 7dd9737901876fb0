/*
 * Shows whether the fine-location permission is granted and lets the rider change it with one
 * button. When it is not granted, the button asks for it at runtime. When it is granted, the
 * button opens the app's system settings page. The status text is refreshed in onResume, which
 * also catches changes made in system settings, and again after every permission dialog.
 */
package com.pelvedor.swiftryde.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import kotlinx.android.synthetic.main.activity_location_settings.*

class LocationSettingsActivity : BaseActivity() {

    // Request code passed to requestPermissions; onRequestPermissionsResult does not check it.
    private val locationPermission = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_settings)
        setupToolbar()

        settings_btn.setOnClickListener {
            if (isGranted()) {
                // a granted permission can only be withdrawn from the app's system settings
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), locationPermission)
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.location_settings_title)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // Checks only ACCESS_FINE_LOCATION, so a grant of coarse location alone shows as off.
    private fun isGranted(): Boolean {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun showStatus() {
        if (isGranted())
            location_tv.text = getString(R.string.location_settings_on)
        else
            location_tv.text = getString(R.string.location_settings_off)
    }

    // Reads the permission again instead of using grantResults, so the text matches the real state
    // whatever the dialog returned.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        showStatus()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Coming back from the system settings page resumes this screen, so showStatus here picks up a
    // permission withdrawn there.
    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        showStatus()
    }
}
