/*
 * On create it fills the header from sessionController, binds the ride-type list and asks the
 * server for fares; every reply comes back as an EventBus event. Events reach the handlers only
 * while the activity is registered, between onResume and onPause. A fare reply replaces the list
 * and preselects the first type. The book button needs a selected type, then a pickup confirmed in
 * ConfirmPickupLocationActivity, before bookCar runs. A success reply clears the task and opens
 * WhereToActivity. Waypoints at exactly 0,0 are dropped both from the map and from the JSON sent
 * to the server.
 */
package com.pelvedor.swiftryde.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.RideTypeAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.custom.MapAnimator
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.GetCarFaresResponse
import com.pelvedor.swiftryde.models.RideTypeModel
import com.pelvedor.swiftryde.utils.Utils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_search_result.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fares per ride type for the chosen stops; the rider picks one, confirms the pickup and books it now,
 * or schedules it for the date of the schedule sheet.
 */
class SearchResultActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Request code sent with the pickup confirmation screen and checked in onActivityResult.
     */
    val CONFIRM_PICKUP_REQUEST = 300
    /**
     * Becomes true only after a confirmed pickup; from then on, a tap on book calls bookCar
     * directly.
     */
    var locationConfirmed = false

    private lateinit var rideTypeAdapter: RideTypeAdapter
    /**
     * Shared with rideTypeAdapter by reference, so it is cleared and refilled in place and never
     * reassigned.
     */
    private var rideTypes: ArrayList<RideTypeModel> = ArrayList()
    /**
     * Points at the row whose selected flag is true; null until fares arrive and while a new fare
     * reply is being applied.
     */
    private var selectedRideType: RideTypeModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        init()

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        getCarFares()
    }

    private fun init() {
        back_iv.setOnClickListener { finish() }

        pickup_tv.text = sessionController.startAddress
        destination_tv.text = sessionController.endAddress

        // Only a positive card_id counts as a card: no payment method gives -1 and a card_id of 0
        // also shows cash.
        val cardId = sessionController.paymentMethodsModel?.card_id ?: -1L
        payment_method_tv.text = if (cardId > 0) getString(R.string.credit_debit) else getString(R.string.cash)

        rideTypeAdapter = RideTypeAdapter(this, rideTypes, object : RideTypeAdapter.ClickListener {
            override fun onRootClick(position: Int) {
                selectRideType(position)
            }
        })
        ride_type_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        ride_type_rv.adapter = rideTypeAdapter

        book_btn.setOnClickListener {
            if (selectedRideType == null) {
                Utils.infoDialog(this, "", getString(R.string.search_result_choose_ride_type), false, false)
            } else if (locationConfirmed) {
                bookCar()
            } else {
                startActivityForResult(Intent(applicationContext, ConfirmPickupLocationActivity::class.java), CONFIRM_PICKUP_REQUEST)
            }
        }

        schedule_iv.setOnClickListener(SearchResultScheduleClickListener(this))

        payment_method_ll.setOnClickListener(SearchResultPaymentMethodNoOpListener)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        val points = getWayPoints()

        // The first point takes the start address and the last point takes the end address; middle
        // stops have no title. A single point is index 0, so it gets only the start title.
        for ((index, point) in points.withIndex()) {
            val markerOption = MarkerOptions().position(point)

            if (index == 0)
                markerOption.title(sessionController.startAddress)
            else if (index == points.size - 1)
                markerOption.title(sessionController.endAddress)

            googleMap.addMarker(markerOption)
        }

        // With no usable waypoints there is no route animation and no camera move.
        if (points.isNotEmpty()) {
            MapAnimator.getInstance().animateRoute(googleMap, points)

            val cameraPosition = CameraPosition.Builder()
                    .target(points[0])
                    .zoom(15f)
                    .build()
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }
    }

    private fun getCarFares() {
        val params = HashMap<String, String>()
        params["rider_id"] = sessionController.riderModel.id.toString()
        params["waypoints"] = getWayPointsJSON()

        // The reply arrives as a GetCarFaresResponse event in onGetData.
        networkController.initRequest(this, "getCarFares", 1, params, GetCarFaresResponse::class.java, true, loading_bar, true, false, true)
    }

    /**
     * Clears every flag first so only the tapped row stays selected, then redraws the whole list.
     */
    private fun selectRideType(position: Int) {
        for (rideType in rideTypes)
            rideType.selected = false

        rideTypes[position].selected = true
        selectedRideType = rideTypes[position]
        rideTypeAdapter.notifyDataSetChanged()
    }

    /**
     * Books the chosen ride type now, or schedules it when the rider set an arrival date.
     */
    fun bookCar() {
        // The local copy lets the null check hold for the rest of the method.
        val rideType = selectedRideType
        if (rideType == null) {
            Utils.infoDialog(this, "", getString(R.string.search_result_choose_ride_type), false, false)
            return
        }

        loading_bar.visibility = View.VISIBLE

        val rider = sessionController.riderModel
        // "0" is sent when no family member is selected.
        val memberId = "${sessionController.selectFamilyMember?.family_rider_id ?: 0}"
        // -1 is sent when no payment method is stored.
        val cardId = sessionController.paymentMethodsModel?.card_id ?: -1L
        val pickup = sessionController.startAddress ?: ""
        val destination = sessionController.endAddress ?: ""
        val arrivalDate = sessionController.arrivalDate ?: ""

        // A null or empty arrivalDate books the ride now; any other value schedules it for that
        // date. Both calls send the same waypoints JSON, member, vehicle type and card.
        if (arrivalDate.isEmpty()) {
            networkController.bookCar("${rider.id}", rider.secret_key, "", getWayPointsJSON(), memberId,
                    "${rideType.vehicle_type_id}", "", pickup, destination, cardId, Utils.getAuthToken(this))
        } else {
            networkController.scheduleRide("${rider.id}", rider.secret_key, "", getWayPointsJSON(), memberId,
                    "${rideType.vehicle_type_id}", "", arrivalDate, pickup, destination, cardId, Utils.getAuthToken(this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled confirmation leaves locationConfirmed false, so the next tap on book opens
        // the confirmation screen again.
        if (requestCode == CONFIRM_PICKUP_REQUEST && resultCode == Activity.RESULT_OK) {
            locationConfirmed = true
            bookCar()
        }
    }

    private fun getWayPoints(): ArrayList<LatLng> {
        val points = ArrayList<LatLng>()
        for (point in sessionController.wayPoints) {
            // Only a point with both coordinates at zero is dropped; for example (0.0, 5.0) is
            // kept.
            if (!(point.latitude == 0.0 && point.longitude == 0.0))
                points.add(point)
        }
        return points
    }

    /**
     * Keeps the waypoint order. Two stops give an array of two objects, each with a latitude and a
     * longitude key.
     */
    private fun getWayPointsJSON(): String {
        val jsonArray = JSONArray()
        for (point in getWayPoints()) {
            val latLng = JSONObject()
            latLng.put("latitude", point.latitude)
            latLng.put("longitude", point.longitude)
            jsonArray.put(latLng)
        }
        return jsonArray.toString()
    }

    @Subscribe
    fun onGetData(response: GetCarFaresResponse) {
        loading_bar.visibility = View.GONE

        rideTypes.clear()
        rideTypes.addAll(response.vehicle_types)
        // Cleared so a ride type from an earlier list cannot be booked against the new one.
        selectedRideType = null

        // selectRideType already notifies the adapter; the else branch notifies it explicitly so
        // an emptied list is redrawn too.
        if (rideTypes.isNotEmpty())
            selectRideType(0)
        else
            rideTypeAdapter.notifyDataSetChanged()
    }

    // The ride is booked (bookCar) or scheduled (scheduleRide): home shows it from here.
    @Subscribe
    fun onGetData(data: JSONObject) {
        loading_bar.visibility = View.GONE

        if (data.has("message"))
            Toast.makeText(applicationContext, data.getString("message"), Toast.LENGTH_LONG).show()

        val intent = Intent(this, WhereToActivity::class.java)
        // Clearing the task keeps Back on the home screen from coming back to this finished
        // search.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    // bookCar reports a refused booking with code 1, the others with code 0: show both.
    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, false)
    }

    override fun onResume() {
        super.onResume()
        // Marks this screen as the current activity in AppController while it is in front.
        AppController.mInstance.currentActivity = this
        // Registered here and unregistered in onPause, so the @Subscribe handlers run only while
        // the screen is in front.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
}
