/*
 * Lets the rider choose a stop's place by typing. Each edit asks PlacesHelper for predictions, and
 * these replace the recent destinations shown in the list. Tapping a history row returns its
 * stored coordinates at once. Tapping a suggestion first asks PlacesHelper for that place's
 * details, and onPlaceDetails then returns the result. The isTyping flag stops the app's own
 * setText calls from starting new prediction requests.
 */
package com.pelvedor.swiftryde.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.PlacesAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.helpers.PlacesHelper
import com.pelvedor.swiftryde.models.PlaceAutocompleteCustom
import com.pelvedor.swiftryde.models.PlacesAutoCompleteResponse
import com.pelvedor.swiftryde.models.SavedPlacesModel
import com.pelvedor.swiftryde.utils.Utils

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_add_waypoints_place.*

/**
 * Picks the place of one stop (pickup or a waypoint) for AddCustomOptionsActivity: the "DATA" SavedPlacesModel
 * comes in with its slot in `type` and goes back with the place's address and position.
 */
class AddWaypointsPlaceActivity : BaseActivity() {

    // The stop being edited: its hint and address fill the field, and returnPlace writes the
    // chosen place back into it.
    private lateinit var model: SavedPlacesModel
    private lateinit var placesHelper: PlacesHelper
    private val adapter = PlacesAdapter()
    // False only between a row tap and the text change its setText causes. afterTextChanged skips
    // that one change and then sets the flag back to true.
    private var isTyping = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_waypoints_place)

        model = intent.getParcelableExtra("DATA")!!
        placesHelper = PlacesHelper.getInstance(this)

        initViews()
        setupAutoComplete()
    }

    private fun initViews() {
        back_iv.setOnClickListener {
            finish()
        }

        place_et.hint = model.hint
        place_et.setText(model.address)
        // The setText above runs before setupAutoComplete attaches the watcher, so the prefilled
        // address never triggers a prediction.
        isTyping = true
    }

    private fun setupAutoComplete() {
        place_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit by the rider sends the trimmed text, including an empty string once the
            // field has been cleared.
            override fun afterTextChanged(s: Editable?) {
                if (isTyping)
                    placesHelper.predictPlaces(place_et.text.toString().trim())
                isTyping = true
            }
        })

        // Until a search returns, the list shows the session's recent destinations, if there are
        // any.
        if (sessionController.latestDestinations != null)
            adapter.setData(sessionController.latestDestinations)

        list_view.layoutManager = LinearLayoutManager(this)
        list_view.adapter = adapter

        placesHelper.setPredictionCallback(object : PlacesHelper.PredictionCallback {
            // Each prediction becomes a SUGGESTION_ADDRESS row. An empty result falls back to
            // recent destinations; if those are null too, the list keeps whatever it showed
            // before.
            override fun onResults(results: List<PlacesAutoCompleteResponse.Prediction>) {
                val list = ArrayList<PlaceAutocompleteCustom>()
                for (prediction in results)
                    list.add(PlaceAutocompleteCustom(prediction.placeId, prediction.description, PlaceAutocompleteCustom.Type.SUGGESTION_ADDRESS))

                if (list.isNotEmpty())
                    adapter.setData(list)
                else if (sessionController.latestDestinations != null)
                    adapter.setData(sessionController.latestDestinations)
            }

            // The address is taken from the field, which the row tap filled with the suggestion's
            // description just before getPlaceById.
            override fun onPlaceDetails(location: PlacesAutoCompleteResponse.Location) {
                returnPlace(place_et.text.toString().trim(), location.lat, location.lng)
            }
        })

        adapter.setClickCallback(object : PlacesAdapter.ClickCallback {
            override fun onClick(place: PlaceAutocompleteCustom) {
                isTyping = false
                place_et.setText(place.description.toString())
                Utils.hideKeyBoard(this@AddWaypointsPlaceActivity)

                // History rows carry their own latLng and skip the lookup. Other rows need
                // getPlaceById, whose answer arrives later in onPlaceDetails.
                if (place.type == PlaceAutocompleteCustom.Type.HISTORY_ADDRESS)
                    returnPlace(place.description.toString(), place.latLng.latitude, place.latLng.longitude)
                else
                    placesHelper.getPlaceById(place.placeId.toString())
            }
        })
    }

    // Name and address both get the same text, and the updated model goes back under "DATA", the
    // key it arrived with.
    private fun returnPlace(address: String, lat: Double, lng: Double) {
        model.name = address
        model.address = address
        model.lat = lat
        model.lng = lng

        val intent = Intent()
        intent.putExtra("DATA", model)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.currentActivity = this
    }
}
