/*
 * Follows a ride in progress. onCreate loads the rider from Room and takes the last arrival reply
 * from sessionController; that reply fills the driver sheet and the waypoint markers. onResume
 * starts a loop that runs every 5 s: each run asks for the driver's position when a trip is known
 * and always asks for the ride info. Location replies move the driver marker and redraw the route.
 * A status 3 reply or an error with code 0 calls onRideEnded. onRideEnded stops the loop, cancels
 * pending requests by tag and asks for promotion messages, and their reply opens the rating screen
 * or home. The rideEnded flag keeps late replies from starting this path twice.
 */
package com.pelvedor.swiftryde.activity

import android.app.AlertDialog
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.TaskStackBuilder
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.AppLanguageAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.custom.MapAnimator
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.marker.MarkerAnimation
import com.pelvedor.swiftryde.models.ArrivingNowResponse
import com.pelvedor.swiftryde.models.DriverLocationModel
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.LanguageModel
import com.pelvedor.swiftryde.models.LanguagesResponse
import com.pelvedor.swiftryde.models.PromotionsResponse
import com.pelvedor.swiftryde.models.RiderModel
import com.pelvedor.swiftryde.models.UnratedDriverModel
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.Utils
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.PolyUtil

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_trip_started.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

/**
 * The ride in progress (towards the destination): the trip, the driver's position, the app language.
 * When getRideInfo no longer reports the ride, the rider is asked to rate the driver.
 */
@Suppress("DEPRECATION")
class TripStartedActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Null when the session held no trip; the first ArrivingNowResponse fills it.
     */
    var arrivingNowResponse: ArrivingNowResponse? = null

    internal lateinit var user: RiderModel
    private var mGoogleMap: GoogleMap? = null
    /**
     * Created on the first location reply; later replies move and turn this same marker.
     */
    internal var driverMarker: Marker? = null
    /**
     * Created with the activity on the main thread, so the polling runnable also runs on the main
     * thread.
     */
    internal var driverLocationUpdateHandler = Handler()
    /**
     * Replaced on each location reply; drawDriver reads its heading.
     */
    private var driverLocationModel: DriverLocationModel = DriverLocationModel()
    /**
     * Keeps the waypoint markers from being added more than once.
     */
    private var waypointsShown = false
    /**
     * Once true, onResume stops restarting the loop, arrival replies are ignored and any error
     * sends the rider home.
     */
    private var rideEnded = false

    /**
     * Filled by the LanguagesResponse handler; the language dialog keeps its selection in these
     * items' isSelected flags.
     */
    private var langList: ArrayList<LanguageModel> = ArrayList()
    private lateinit var languageAdapter: AppLanguageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_started)

        // The !! means a Room rider row must exist for the saved userId; without one, onCreate
        // throws.
        user = AppDatabase.getDatabase(this).riderDao()
                .getUserById(MyPreference(this).getLongPrefrence(getString(R.string.userId), 0))!!

        arrivingNowResponse = sessionController.arrivingNowResponse

        initViews()
        setupBottomSheet()
        getLanguages()

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    private fun initViews() {
        back_iv.setOnClickListener {
            finish()
        }

        change_language_tv.setOnClickListener {
            changeLanguageDialog()
        }

        call_iv.setOnClickListener {
            showContactBottomSheet()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.mGoogleMap = googleMap

        googleMap.uiSettings.isRotateGesturesEnabled = false
        googleMap.uiSettings.isCompassEnabled = false

        // showWaypoints also runs on the first arrival reply, so the markers appear when both the
        // map and the trip are known, whichever comes last.
        showWaypoints()
    }

    private fun setupBottomSheet() {
        // Nothing to show until the trip is known
        if (TripStartedArrivingNowResponseReference(this).get() == null)
            return

        val response = arrivingNowResponse!!

        // The sheet shows the destination, because the ride is already heading there.
        current_trip_tv.text = response.booking_details.destination_location

        Glide.with(this)
                .load(response.driver_details.image)
                .asBitmap()
                .placeholder(R.drawable.driver)
                .into(avatar_iv)

        name_tv.text = "${response.driver_details.firstname} ${response.driver_details.lastname}"

        // Without a colour the text reads name - plate; with a colour it reads colour - name -
        // plate, for example "Red - Sedan - AB12".
        model_tv.text = "${response.driver_details.vehicle_name} - ${response.driver_details.number_plate}"

        if (!response.driver_details.vehicle_color.isNullOrEmpty())
            model_tv.text = "${response.driver_details.vehicle_color} - ${response.driver_details.vehicle_name} - ${response.driver_details.number_plate}"

        // Only payment_mode 0 shows cash; null or any other value, for example 1, shows card.
        if (response.booking_details.payment_mode == null || response.booking_details.payment_mode != 0) {
            payment_method_iv.setImageResource(R.drawable.credit_debit)
            payment_method_tv.text = getString(R.string.credit_debit)
        } else {
            payment_method_iv.setImageResource(R.drawable.cash)
            payment_method_tv.text = getString(R.string.cash)
        }

        // A missing rating shows zero stars and the text "0.0".
        rating_rb.rating = response.driver_details.average_rating ?: 0f
        rating_tv.text = "${response.driver_details.average_rating ?: 0f}"

        setLang(response.driver_details.languages)
    }

    /**
     * Every 5 s: the driver's position, and whether the ride is still on.
     */
    private fun updateDriverLocation() {
        // Each run posts itself again, so the chain keeps going until
        // removeCallbacksAndMessages(null) in onPause or onRideEnded.
        val driverRunnable = object : Runnable {
            override fun run() {
                val activity = this@TripStartedActivity

                if (TripStartedArrivingNowResponseReference(activity).get() != null)
                    // The driver's position is asked for only when a trip is known; the ride info
                    // is asked for on every run.
                    networkController.getDriverLocation("${arrivingNowResponse!!.driver_details.driver_id}", user.secret_key, Utils.getAuthToken(activity))

                networkController.getRideInfo("${user.id}", user.secret_key, Utils.getAuthToken(activity), false)

                // The next run is timed from this one, not from the replies, so a slow server can
                // have several requests in flight.
                driverLocationUpdateHandler.postDelayed(this, 5000)
            }
        }

        // The first run goes out at once. onPause clears the chain, so each onResume starts
        // exactly one.
        driverLocationUpdateHandler.post(driverRunnable)
    }

    private fun showWaypoints() {
        // Waits for both the map and the trip, and draws at most once.
        val map = mGoogleMap ?: return
        val response = arrivingNowResponse ?: return
        if (waypointsShown || response.booking_details.waypoints.isNullOrEmpty())
            return

        // If parsing throws, waypointsShown stays false and a later call tries again.
        try {
            val waypoints = parseWaypoints(response.booking_details.waypoints!!)

            for ((index, point) in waypoints.withIndex()) {
                val markerOption = MarkerOptions()
                        .position(point)

                if (index == 0)
                    markerOption.title(response.booking_details.pickup_location)
                else if (index == waypoints.size - 1)
                    markerOption.title(response.booking_details.destination_location)

                map.addMarker(markerOption)
            }

            if (waypoints.isNotEmpty())
                // The camera opens on the first waypoint, the pickup.
                adjustToLocation(waypoints[0])

            waypointsShown = true
        } catch (e: Exception) {

        }
    }

    private fun getLanguages() {
        // The list arrives as a LanguagesResponse event and fills langList.
        networkController.initRequest(this, "getLanguages", 1, HashMap<String, String>(),
                LanguagesResponse::class.java, false, loading_bar, false, false, true)
    }

    private fun changeLanguageDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)

        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_app_language, null)
        builder.setView(dialogView)

        val alertDialog = builder.create()
        alertDialog.show()

        dialogView.findViewById<Button>(R.id.cancel_btn)!!.setOnClickListener(TripStartedLanguageDialogDismissListener(alertDialog))

        // Applies the first selected language to the session and the locale. With nothing selected
        // the dialog just closes and nothing changes.
        dialogView.findViewById<Button>(R.id.done_btn)!!.setOnClickListener {
            for (language in langList) {
                if (language.isSelected) {
                    sessionController.language = language.symbol
                    setLocale(language.symbol)
                    break
                }
            }

            alertDialog.dismiss()
        }

        val languageRV = dialogView.findViewById<RecyclerView>(R.id.language_rv)!!
        languageRV.layoutManager = LinearLayoutManager(this)

        // Single choice: every flag is cleared, then the tapped row is marked and the list is
        // redrawn.
        languageAdapter = AppLanguageAdapter(this, object : AppLanguageAdapter.onItemClick {
            override fun itemClick(pos: Int) {
                for (language in langList)
                    language.isSelected = false

                langList[pos].isSelected = true
                languageAdapter.setData(langList)
            }
        })

        languageRV.adapter = languageAdapter
        // If the languages reply has not arrived yet, the dialog shows an empty list.
        languageAdapter.setData(langList)
    }

    private fun showContactBottomSheet() {
        // With no trip known there is no number to call, so no sheet opens.
        val response = arrivingNowResponse ?: return

        val bottomSheetDialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.contact_bottom_layout, null, false)
        // The sheet can't be dismissed from outside; it closes through its call, SMS or cancel
        // rows.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()

        view.findViewById<TextView>(R.id.call_tv)!!.setOnClickListener {
            bottomSheetDialog.dismiss()
            // ACTION_DIAL only fills the dialer with the driver's number; the rider still places
            // the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", response.driver_details.mobile, null)))
        }

        view.findViewById<TextView>(R.id.sms_tv)!!.setOnClickListener {
            bottomSheetDialog.dismiss()
            // An sms: URI with ACTION_VIEW opens a messaging app addressed to the driver.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", response.driver_details.mobile, null)))
        }

        view.findViewById<TextView>(R.id.sheet_cancel_tv)!!.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
    }

    /**
     * The ride is over: stop following it, and ask the rider to rate the driver the server holds unrated.
     */
    private fun onRideEnded() {
        // The flag is set first so replies already in flight are ignored. The loop is then
        // stopped, requests still pending under these tags are cancelled, and the finished trip is
        // removed from the session.
        rideEnded = true
        driverLocationUpdateHandler.removeCallbacksAndMessages(null)
        AppController.getInstance().cancelPendingRequests("getDriverLocation")
        AppController.getInstance().cancelPendingRequests("getRideInfo")
        sessionController.arrivingNowResponse = null

        val params = HashMap<String, String>()
        params["rider_id"] = user.id.toString()

        // The reply arrives as a PromotionsResponse in onGetData, which decides between the rating
        // screen and home.
        networkController.initRequest(this, "getPromotionMessages", 1, params,
                PromotionsResponse::class.java, true, loading_bar, false, false, true)
    }

    private fun goHome() {
        val intent = Intent(this, WhereToActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    @Subscribe
    fun OnGetArrivingResponse(response: ArrivingNowResponse) {
        // After the ride ends, replies that were already on their way change nothing.
        if (rideEnded)
            return

        // 3: completed
        if (response.booking_details.booking_status == 3) {
            onRideEnded()
            return
        }

        // Only the first reply fills the sheet and the waypoints; later replies just replace the
        // stored trip and do not redraw the sheet.
        val firstLoad = arrivingNowResponse == null
        arrivingNowResponse = response
        sessionController.arrivingNowResponse = response

        if (firstLoad) {
            setupBottomSheet()
            showWaypoints()
        }
    }

    @Subscribe
    fun getDriverLocation(data: JSONObject) {
        loading_bar.visibility = View.GONE

        // Until the map is ready, location replies are dropped.
        val map = mGoogleMap ?: return

        try {
            driverLocationModel = DriverLocationModel()
            // getDouble throws when latitude or longitude is missing, which skips the whole
            // update. A missing heading becomes 0.
            driverLocationModel.latitude = data.getDouble("latitude")
            driverLocationModel.longitude = data.getDouble("longitude")
            driverLocationModel.heading = data.optDouble("heading", 0.0)
            driverLocationModel.arrival_time = data.optString("arrival_time")

            // polyline_points is an array of encoded polylines; each one is decoded and appended
            // in order into one route. A missing key gives an empty array, so no route is drawn.
            val jsonArray = JSONArray(data.optString("polyline_points", "[]"))
            val lines = ArrayList<LatLng>()
            for (i in 0 until jsonArray.length()) {
                lines.addAll(PolyUtil.decode(jsonArray.getString(i)))
            }

            if (lines.isNotEmpty())
                MapAnimator.getInstance().animateRoute(map, lines)

            drawDriver(map, LatLng(driverLocationModel.latitude!!, driverLocationModel.longitude!!))

            arrival_time_tv.text = driverLocationModel.arrival_time
        } catch (e: Exception) {

        }
    }

    @Subscribe
    fun onResponse(response: LanguagesResponse) {
        langList.clear()
        langList.addAll(response.languages)
    }

    @Subscribe
    fun onGetData(response: PromotionsResponse) {
        loading_bar.visibility = View.GONE

        val unratedDriver: UnratedDriverModel? = response.unratedDriver
        // The rating screen opens only for a non-null, non-zero driver_id; any other case goes
        // home.
        if (unratedDriver != null && unratedDriver.driver_id != null && unratedDriver.driver_id != 0L) {
            val intent = Intent(this, RatingMessageActivity::class.java)
            intent.putExtra("DATA", unratedDriver)

            // Home goes under the rating screen, so Back from the rating screen lands on
            // WhereToActivity.
            TaskStackBuilder.create(this)
                    .addNextIntent(Intent(this, WhereToActivity::class.java))
                    .addNextIntent(intent)
                    .startActivities()
            finish()
        } else {
            goHome()
        }
    }

    // getRideInfo answers code 0 when the rider has no ride any more; the other calls here answer code 1.
    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE

        // After the ride has ended, any error (for example from the promotions call) goes home.
        // While the ride is on, code 0 ends it and other codes only hide the loader.
        if (rideEnded)
            goHome()
        else if (model.code == 0)
            onRideEnded()
    }

    private fun drawDriver(map: GoogleMap, position: LatLng) {
        // The Location only carries the position and bearing that MarkerAnimation reads.
        val driverLocation = Location("")
        driverLocation.latitude = position.latitude
        driverLocation.longitude = position.longitude
        // heading is never null here because optDouble gave it a default of 0.0.
        driverLocation.bearing = driverLocationModel.heading!!.toFloat()

        // The first fix adds a flat marker rotated to the heading; later fixes turn and move the
        // existing marker instead of adding another.
        if (driverMarker == null) {
            driverMarker = map.addMarker(MarkerOptions()
                    .flat(true)
                    .rotation(driverLocation.bearing)
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.gents)))
        } else {
            driverMarker?.let {
                MarkerAnimation.rotateMarker(it, driverLocation.bearing, it.rotation)
                MarkerAnimation.animateMarkerToGB(it, driverLocation)
            }
        }

        // The camera follows the driver at zoom 15 on each update.
        adjustToLocation(position)
    }

    private fun adjustToLocation(location: LatLng) {
        val cameraPosition = CameraPosition.Builder()
                .target(location)
                .zoom(15f)
                .build()

        // Does nothing before the map is ready.
        mGoogleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

    private fun parseWaypoints(waypointsRaw: String): ArrayList<LatLng> {
        val points = ArrayList<LatLng>()

        val jsonArray = JSONArray(waypointsRaw)

        // Each element must have latitude and longitude; a missing key throws, and showWaypoints
        // catches it.
        for (x in 0 until jsonArray.length()) {
            points.add(LatLng(jsonArray.getJSONObject(x).getDouble("latitude"), jsonArray.getJSONObject(x).getDouble("longitude")))
        }

        return points
    }

    /**
     * Builds bold names joined by commas, with "and" before the last. Three names A, B, C give "A,
     * B and C"; two give "A and B". The single-name branch skips the separators. A null or empty
     * list leaves only the "knows" prefix.
     */
    private fun setLang(languages: ArrayList<LanguageModel>?) {
        var finalString = getString(R.string.knows) + " "
        if (languages != null) {
            if (languages.size == 1)
                finalString += "<b>" + languages[0].name + "</b>"
            else {
                for ((index, language) in languages.withIndex()) {
                    finalString += "<b>" + language.name + "</b>"
                    if (index + 1 == languages.size - 1)
                        finalString += " ${getString(R.string.and)} "
                    else if (index + 1 < languages.size)
                        finalString += "<b>,</b> "
                }
            }
        }

        // FROM_HTML_MODE_LEGACY exists from API 24 (N); older versions use the one-argument form,
        // which @Suppress covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language_tv.text = Html.fromHtml(finalString, Html.FROM_HTML_MODE_LEGACY)
        } else {
            language_tv.text = Html.fromHtml(finalString)
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.currentActivity = this
        EventBus.getDefault().register(this)

        // After the ride ends, coming back to this screen does not start polling again.
        if (!rideEnded)
            updateDriverLocation()
    }

    override fun onPause() {
        // Polling stops before unregistering, so no new requests go out while nothing is listening
        // for their replies.
        driverLocationUpdateHandler.removeCallbacksAndMessages(null)
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
}
