/*
 * Shows a prompt to rate the driver of a trip whose model arrives in the launching intent under
 * "DATA", and lets the rider save that trip's destination as a place. onCreate reads the model
 * before inflating the layout and calling initViews, which uses it for every view and click
 * handler. Saving takes its coordinates from the last entry of the trip's waypoint JSON, and
 * touching the rating bar opens the compliment screen with the same model.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.DriverLocationModel
import com.pelvedor.swiftryde.models.SavedPlacesModel
import com.pelvedor.swiftryde.models.UnratedDriverModel
import com.pelvedor.swiftryde.utils.Utils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_rating_message.*
import org.json.JSONArray
import java.util.ArrayList

class RatingMessageActivity : BaseActivity() {

    private lateinit var unratedDriverModel: UnratedDriverModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before initViews, because the click handlers and text bindings all read this
        // field.
        unratedDriverModel = intent.getParcelableExtra("DATA")



        setContentView(R.layout.activity_rating_message)

        initViews()
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the app-wide reference follows whichever screen returned to the
        // foreground.
        AppController.mInstance.currentActivity = this@RatingMessageActivity
    }

    private fun initViews() {
        add_to_saved_places.setOnClickListener {
            val savedPlacesModel = SavedPlacesModel()
            savedPlacesModel.address = unratedDriverModel.destination_location!!
            savedPlacesModel.name = unratedDriverModel.destination_location!!
            savedPlacesModel.type = 2
            // The waypoint string is parsed once for latitude and again for longitude; an empty
            // array makes last() throw.
            savedPlacesModel.lat = jsonToWaypoints(unratedDriverModel.waypoints!!).last().latitude!!
            savedPlacesModel.lng = jsonToWaypoints(unratedDriverModel.waypoints!!).last().longitude!!
            savedPlacesModel.riderId = sessionController.riderModel.id!!


            AppDatabase.getDatabase(applicationContext).savedPlacesDao().insert(savedPlacesModel)

            Utils.infoDialog(this, "", getString(R.string.location_saved_successfully), false, false)
        }

        // Only a finger lift opens the compliment screen, passing the same model on.
        rating_bar.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                val intent = Intent(this, RatingComplimentActivity::class.java)
                intent.putExtra("DATA", unratedDriverModel)
                startActivity(intent)
            }

            // Returning true consumes every touch, so the bar's own rating handling never receives
            // it.
            return@setOnTouchListener true
        }

        // Appends to the layout's existing text, so calling initViews again would repeat the name.
        name_tv.text = "${name_tv.text} ${unratedDriverModel.firstname} ${unratedDriverModel.lastname}?"

        // The route line is shown unless both ends are missing
        if (!(unratedDriverModel.pickup_location.isNullOrEmpty() && unratedDriverModel.destination_location.isNullOrEmpty())) {
            location_tv.text = unratedDriverModel.pickup_location + " " + getString(R.string.to) + " " + unratedDriverModel.destination_location
        }

        destination_tv.text = unratedDriverModel.destination_location

        Glide.with(this).load(unratedDriverModel.image).into(driver_iv);
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.messages).toUpperCase()
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, which just closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Expects a JSON array of objects with numeric latitude and longitude, e.g.
     * [{"latitude":1.5,"longitude":2.0}] gives one model; other shapes throw JSONException.
     */
    private fun jsonToWaypoints(waypoints : String): ArrayList<DriverLocationModel> {

        val jsonArray = JSONArray(waypoints)

        val waypointList = ArrayList<DriverLocationModel>()
        for (i in 0 until jsonArray.length()){
            val waypoint = DriverLocationModel()
            waypoint.latitude = jsonArray.getJSONObject(i).getDouble("latitude")
            waypoint.longitude = jsonArray.getJSONObject(i).getDouble("longitude")
            waypointList.add(waypoint)
        }

        return waypointList
    }
}
