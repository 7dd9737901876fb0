/*
 * Shows a booked ride while the driver is on the way: a map with the driver's marker refreshed
 * every 5 seconds, bottom sheets with driver and payment details, and a two-step cancellation
 * flow. Ride details come from sessionController or from a getRideInfo request whose
 * ArrivingNowResponse event fills the sheets and requests cancel reasons. Once the map is ready,
 * polling starts; each JSONObject event is parsed and handed to drawPolyLinesFromList. Cancelling
 * sends cancelBooking with "0", shows the message from a JSONArray event for confirmation, then
 * sends "1"; after that, an ErrorModel with a nonzero code leads to WhereToActivity. EventBus is
 * registered in onResume and unregistered in onPause, where polling is also stopped, so events
 * only reach the activity while it is resumed.
 */
package com.pelvedor.swiftryde.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.CancelReasonAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.custom.MapAnimator
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.marker.MarkerAnimation
import com.pelvedor.swiftryde.models.ArrivingNowResponse
import com.pelvedor.swiftryde.models.CancelReasonModel
import com.pelvedor.swiftryde.models.DriverLocationModel
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.LanguageModel
import com.pelvedor.swiftryde.models.RiderModel
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.maps.android.PolyUtil

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_arriving_now.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements LocationListener only to refresh the rider's position once, and OnMapReadyCallback to
 * start map drawing and driver polling after the map fragment loads.
 */
@Suppress("DEPRECATION")
class ArrivingNowActivity : BaseActivity(), OnMapReadyCallback, LocationListener {

    private val TAG = ArrivingNowActivity::class.java.simpleName
    internal lateinit var mGoogleMap: GoogleMap
    internal lateinit var user: RiderModel
    internal lateinit var arrivingNoewBottomSheetBehavior: BottomSheetBehavior<View>
    internal lateinit var cancelBookingBottomSheetBehavior: BottomSheetBehavior<View>
    internal lateinit var cancelReasonAdapter: CancelReasonAdapter
    internal lateinit var arrivingNowResponse: ArrivingNowResponse

    /**
     * Reset to 0 on each driver location event.
     */
    private var driverPosition: Int = 0
    private var polylineDrive: Polyline? = null
    private var polylineWalkStart: Polyline? = null
    private var polylineWalkEnd: Polyline? = null
    internal var driverMarker: Marker? = null
    private var driverMarkerOption: MarkerOptions? = null
    private var locationManager: LocationManager? = null
    internal var reasons: ArrayList<CancelReasonModel> = arrayListOf()
    private var currentLatLng: LatLng = LatLng(0.0, 0.0)
    private var driverLocationModel: DriverLocationModel = DriverLocationModel()
    private var zoom: Boolean = true
    /**
     * The reason tapped in the dialog, or the first reason preselected by onGetReasons; its id
     * goes with the cancel request.
     */
    private var selectedReason: CancelReasonModel = CancelReasonModel()
    /**
     * Text sent as the cancel reason: the reason title, or the trimmed typed text for reasons with
     * show_input == 1; the done button refuses an empty value.
     */
    private var selectedReasonText: String = ""
    /**
     * Created during construction on the main thread, so the polling runnable runs on the UI
     * thread and can touch the map.
     */
    internal var driverLocationUpdateHandler = Handler()
    internal var driverRunnable: Runnable? = null
    /**
     * True until the first driver update has drawn the booking's waypoint markers, so those
     * markers are added only once.
     */
    private var firstLoad: Boolean = true
    private var oldPolyLine: ArrayList<LatLng> = arrayListOf()
    /**
     * Set only once the user confirms in confirmationDialog; onError uses it to tell a finished
     * cancellation apart from other errors.
     */
    private var cancelConfirmed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_arriving_now)
        initViews()

        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Looks up the rider by the stored userId (0 if none is stored); the !! throws if no
        // matching row exists, so a logged-in rider is a precondition.
        user = AppDatabase.getDatabase(this).riderDao()
                .getUserById(MyPreference(this).getLongPrefrence(getString(R.string.userId), 0))!!

        // A cached response is reused; otherwise the sheets stay unset until OnGetArrivingResponse
        // receives the network reply.
        if (sessionController.arrivingNowResponse == null)
            getRideInfo(user)
        else
            arrivingNowResponse = sessionController.arrivingNowResponse!!
    }

    private fun initViews() {
        back_iv.setOnClickListener {
            finish()
        }

        setLocationButton()
    }

    private fun setupMap() {
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        setLocationButton()

        this.mGoogleMap = googleMap

//                 Disable map rotation
        googleMap.uiSettings.isRotateGesturesEnabled = false
        googleMap.uiSettings.isCompassEnabled = false

        // Hidden again by whichever subscriber handles the next response.
        loading_bar.visibility = View.VISIBLE
        loadLocation()
        // Polling starts here rather than in onCreate because drawing the driver needs mGoogleMap;
        // the first request fires after 5000 ms.
        updateDriverLocation()

        // currentLatLng holds the best last-known fix from loadLocation, or stays at (0,0) if
        // permission is pending or no provider has a fix.
        val cameraPosition = CameraPosition.Builder()
                .target(currentLatLng)
                .zoom(15f)
                .build()

        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

        // sessionController must already hold both start and end points, or the !! throws.
        this.calculateDistance(sessionController.startLatLng!!, sessionController.endLatLng!!)
    }

    private fun getRideInfo(user: RiderModel) {
        val map = HashMap<String, String>()
        map["rider_id"] = user.id.toString()

        // The ArrivingNowResponse class tells the controller how to parse the reply;
        // OnGetArrivingResponse subscribes to that type.
        networkController.initRequest(this, "getRideInfo", 1, map, ArrivingNowResponse::class.java,
                false, loading_bar, true, false, true)
    }

    override fun onBackPressed() {
        finish()
    }

    @Subscribe
    fun OnGetArrivingResponse(arrivingNowResponse: ArrivingNowResponse) {
        // Stored in the session too, so onResume and later launches reuse it without another
        // request.
        this.arrivingNowResponse = arrivingNowResponse
        sessionController.arrivingNowResponse = arrivingNowResponse

        setupSheetsView()
        getReasons()
    }

    private fun setupSheetsView() {
        arrivingNoewBottomSheetBehavior = BottomSheetBehavior.from(bottom_layout)
        cancelBookingBottomSheetBehavior = BottomSheetBehavior.from(bottom_cancel_layout)

        arrivingNoewBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Any drag snaps the details sheet back to expanded, so it only leaves that state through
        // the cancel button.
        arrivingNoewBottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> arrivingNoewBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        })

        cancelBookingBottomSheetBehavior.setBottomSheetCallback(ArrivingNowCancelSheetNoOpCallback())

        // A peek height of 1 px makes a collapsed sheet practically invisible, so collapsing one
        // sheet and expanding the other swaps which panel is shown.
        arrivingNoewBottomSheetBehavior.isHideable = true
        arrivingNoewBottomSheetBehavior.peekHeight = 1
        cancelBookingBottomSheetBehavior.isHideable = true
        cancelBookingBottomSheetBehavior.peekHeight = 1
        cancelBookingBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        setupBottomSheet()
    }

    private fun setupBottomSheet() {
        current_trip_tv.text = arrivingNowResponse.booking_details.destination_location

        // Swaps the details sheet for the cancel confirmation sheet; no_btn swaps back.
        cancel_booking_btn.setOnClickListener {
            arrivingNoewBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            cancelBookingBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        no_btn.setOnClickListener {
            cancelBookingBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            arrivingNoewBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        call_iv.setOnClickListener {
            showContactBottomSheet()
        }

        payment_method_ll.setOnClickListener(ArrivingNowPaymentMethodNoOpListener)

        status_ll.setOnClickListener {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, resources.getText(R.string.send_to)))
        }

        current_trip_ll.setOnClickListener(ArrivingNowCurrentTripNoOpListener)

        yes_cancel_btn.setOnClickListener {
            showReasonDialog()
        }

        edit_pickup_tv.setOnClickListener {
           finish()
        }


        Glide.with(this)
                .load(arrivingNowResponse.driver_details.image)
                .asBitmap()
                .placeholder(R.drawable.driver)
                .into(avatar_iv)

        name_tv.text = "${arrivingNowResponse.driver_details.firstname} ${arrivingNowResponse.driver_details.lastname}"

        // Text turns red when the booking has no family_member_id and green when it has one.
        if (arrivingNowResponse.booking_details.family_member_id.isNullOrEmpty()) {
            ride_type_tv.setTextColor(ContextCompat.getColor(this@ArrivingNowActivity, R.color.red_dark))
        } else {
            ride_type_tv.setTextColor(ContextCompat.getColor(this@ArrivingNowActivity, R.color.green_color))
        }

        model_tv.text = "${arrivingNowResponse.driver_details.vehicle_name} - ${arrivingNowResponse.driver_details.number_plate}"

        // When a colour is present it is prefixed, giving "colour - vehicle - plate" instead of
        // "vehicle - plate".
        if (!arrivingNowResponse.driver_details.vehicle_color.isNullOrEmpty())
            model_tv.text = "${arrivingNowResponse.driver_details.vehicle_color} - ${arrivingNowResponse.driver_details.vehicle_name} - ${arrivingNowResponse.driver_details.number_plate}"

        // Only a payment_mode of exactly 0 shows cash; null or any other value shows credit/debit.
        if (arrivingNowResponse.booking_details.payment_mode == null || arrivingNowResponse.booking_details.payment_mode != 0) {
            Glide.with(this)
                    .load(R.drawable.credit_debit)
                    .into(payment_method_iv)
            payment_method_tv.text = getString(R.string.credit_debit)
        } else {
            Glide.with(this)
                    .load(R.drawable.cash)
                    .into(payment_method_iv)
            payment_method_tv.text = getString(R.string.cash)
        }

        // average_rating must be non-null or the !! throws.
        rating_rb.rating = arrivingNowResponse.driver_details.average_rating!!
        rating_tv.text = "${arrivingNowResponse.driver_details.average_rating}"

        setLang(arrivingNowResponse.driver_details.languages)

        // One immediate request so the driver can appear before the first 5 s poll.
        networkController.getDriverLocation("${arrivingNowResponse.driver_details.driver_id}", user.secret_key, Utils.getAuthToken(this))
    }

    private fun updateDriverLocation() {
        // The runnable reposts itself after each request, giving a request every 5000 ms until
        // onPause removes all callbacks; onResume restarts the chain through setupMap and
        // onMapReady.
        driverRunnable = Runnable {
            networkController.getDriverLocation("${arrivingNowResponse.driver_details.driver_id}", user.secret_key, Utils.getAuthToken(this))
            driverLocationUpdateHandler.postDelayed(driverRunnable, 5000)
        }

        driverLocationUpdateHandler.postDelayed(driverRunnable, 5000)
    }

    /**
     * Builds the cancel reason dialog: a single-choice list backed by reasons plus a text field
     * shown only for reasons that ask for input.
     */
    private fun showReasonDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setCancelable(false)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_reason, null)
        dialogBuilder.setView(dialogView)

        val reasonAlertDialog = dialogBuilder.create()
        reasonAlertDialog.show()

        dialogView.findViewById<TextView>(R.id.cancel_tv).setOnClickListener(ArrivingNowReasonDialogDismissListener(reasonAlertDialog))

        dialogView.findViewById<TextView>(R.id.done_tv).setOnClickListener {
            // The dialog closes before validation, so after the empty-reason notice the user must
            // open it again.
            reasonAlertDialog.dismiss()

            if (selectedReasonText.isEmpty())
                Utils.infoDialog(this, "", getString(R.string.please_choose_cancellation_reason), false, false)
            else {
                loading_bar.visibility = View.VISIBLE
                // The "0" flag sends the first, unconfirmed cancel request; a JSONArray reply
                // leads to confirmationDialog.
                networkController.cancelBooking("${user.id}", user.secret_key, "${arrivingNowResponse.booking_details.id}",
                        "0", selectedReasonText, "${selectedReason.id}", Utils.getAuthToken(this))
            }
        }

        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.cancel_reason_rv)
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = mLayoutManager
        cancelReasonAdapter = CancelReasonAdapter(this, reasons, object : CancelReasonAdapter.ClickListener {
            // Clears every flag first so exactly one reason stays selected. Example: picking a
            // reason with show_input == 1 empties the text and reveals reason_et, so done refuses
            // until something is typed.
            override fun onRootClick(position: Int) {
                for (reason in reasons)
                    reason.isSelected = false

                reasons[position].isSelected = true
                selectedReason = reasons[position]
                selectedReasonText = selectedReason.title!!

                if (selectedReason.show_input != null && selectedReason.show_input == 1) {
                    selectedReasonText = ""
                    dialogView.findViewById<EditText>(R.id.reason_et).visibility = View.VISIBLE
                } else {
                    dialogView.findViewById<EditText>(R.id.reason_et).visibility = View.GONE
                }

                cancelReasonAdapter.notifyDataSetChanged()
            }
        })
        recyclerView.addItemDecoration(DividerItemDecoration(this, LinearLayout.VERTICAL))
        recyclerView.adapter = cancelReasonAdapter

        // Each edit overwrites selectedReasonText with the trimmed input, so typing only spaces
        // still counts as empty.
        dialogView.findViewById<EditText>(R.id.reason_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                selectedReasonText = dialogView.findViewById<EditText>(R.id.reason_et).text.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun getReasons() {
        loading_bar.visibility = View.VISIBLE
        networkController.getCancellationReasons(user.secret_key, Utils.getAuthToken(this))
    }

    /**
     * distanceBetween writes metres into results[0]; the log divides by 1000, so 2500 m logs "2.5
     * KM".
     */
    private fun calculateDistance(startPoint: LatLng, endPoint: LatLng) {
        val results = FloatArray(1)
        Location.distanceBetween(
                startPoint.latitude, startPoint.longitude,
                endPoint.latitude, endPoint.longitude, results)

        Log.e("Distance1", "${results[0] / 1000} KM")
    }

    private fun startAnim(route: List<LatLng>) {
        if (mGoogleMap != null) {
            MapAnimator.getInstance().animateRoute(this.mGoogleMap, route)
        } else {
            Toast.makeText(applicationContext, "Map not ready", Toast.LENGTH_LONG).show()
        }
    }

    private fun stopAnimation() {
        if (mGoogleMap != null) {
            MapAnimator.getInstance().stopAnimation()
        } else {
            Toast.makeText(applicationContext, "Map not ready", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Fits both points with zero padding, then, once that animation finishes, zooms out by 5
     * levels; a cancelled animation skips the zoom-out.
     */
    private fun setZoomLevelOfRoute(startPoint: LatLng, endPoint: LatLng) {
        val builder = LatLngBounds.Builder()
        builder.include(startPoint)
        builder.include(endPoint)
        val bounds = builder.build()
        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 0)
        this.mGoogleMap.animateCamera(cu, object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                val cu = CameraUpdateFactory.zoomBy(-5f)
                mGoogleMap.animateCamera(cu)
            }

            override fun onCancel() {}
        })
    }

    override fun onResume() {
        super.onResume()

        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        AppController.mInstance.currentActivity = this

        // Rebuilds the sheets and refetches reasons on every resume when a response is cached.
        if (sessionController.arrivingNowResponse != null) {
            arrivingNowResponse = sessionController.arrivingNowResponse!!
            setupSheetsView()
            getReasons()
        }

        setupMap()
        // Registered after the requests above are sent; replies arrive later through EventBus.
        EventBus.getDefault().register(this)
    }

    override fun onProviderDisabled(provider: String?) {

    }

    override fun onPause() {
        // Stops the 5 s polling before the activity leaves the foreground.
        driverLocationUpdateHandler.removeCallbacksAndMessages(null)
        super.onPause()
        // Events posted while unregistered are not delivered here.
        EventBus.getDefault().unregister(this)
    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        locationManager?.removeUpdates(this)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    @Subscribe
    fun onError(model: ErrorModel) {
        this@ArrivingNowActivity.loading_bar.visibility = View.GONE
        if (model.code == 0)
            Utils.infoDialog(this, "", model.message, false, false)
        else if (cancelConfirmed) {
            sessionController.arrivingNowResponse = null
            val intent = Intent(this, WhereToActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }

    @Subscribe
    fun onGetData(array: JSONArray) {
        this@ArrivingNowActivity.loading_bar.visibility = View.GONE

        // Only the first object's message is shown; an empty array throws here.
        val message = array.getJSONObject(0).getString("message")
        confirmationDialog(message)
    }

    @Subscribe
    fun getDriverLocation(data: JSONObject) {
        this@ArrivingNowActivity.loading_bar.visibility = View.GONE

        driverPosition = 0

        try {
            driverLocationModel = DriverLocationModel()
            driverLocationModel!!.latitude = data.getDouble("latitude")
            driverLocationModel!!.longitude = data.getDouble("longitude")
            driverLocationModel!!.heading = data.getDouble("heading")
            driverLocationModel!!.waypoints = data.getString("waypoints")
            driverLocationModel!!.arrival_time = data.getString("arrival_time")

            val rawEncodedPolyLines = data.getString("polyline_points")
            val jsonArray = JSONArray(rawEncodedPolyLines)

            Log.e("PolyLinePoints", jsonArray.toString())

            // Draw Map Stuff
            val lines = ArrayList<LatLng>()

            // Each array entry is an encoded polyline string; the decoded points are appended in
            // order into one list.
            for (i in 0 until jsonArray.length()) {
                Log.e("PolyLinePoints", "Point: " + jsonArray.getString(i))
                lines.addAll(PolyUtil.decode(jsonArray.getString(i)))
            }

            // A malformed waypoints string throws here and skips the drawing below.
            parseWaypoints(driverLocationModel!!.waypoints!!)

            drawPolyLinesFromList(lines, LatLng(driverLocationModel!!.latitude!!, driverLocationModel!!.longitude!!), false)
        } catch (e: Exception) {

        }
    }

    @Subscribe
    fun onGetReasons(cancelReasonList: ArrayList<CancelReasonModel>) {
        loading_bar.visibility = View.GONE

        this.reasons.clear()
        this.reasons = cancelReasonList

        if (this.reasons.size > 0) {
            this.reasons[0].isSelected = true
            this.selectedReason = reasons[0]
            this.selectedReasonText = selectedReason.title!!
            if (selectedReason.show_input != null && selectedReason.show_input == 1) {
                selectedReasonText = ""
            }
        }
    }

    /**
     * Builds an HTML line of bold language names. Example with three names A, B, C: after A the
     * index+1 (1) is not size-1 (2), so a comma follows; after B, 2 == 2 adds the and string;
     * after C nothing follows, giving "A, B and C". Null leaves only the knows prefix.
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
                    else if (index + 1 == languages.size)
                        finalString += ""
                    else
                        finalString += "<b>,</b> "
                }
            }
        }

        // The flag-taking fromHtml overload exists only from Android N; older versions use the
        // deprecated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language_tv.text = Html.fromHtml(finalString, Html.FROM_HTML_MODE_LEGACY)
        } else {
            language_tv.text = Html.fromHtml(finalString)
        }
    }

    /**
     * Without fine location permission it asks with request code 200; otherwise it registers both
     * providers with zero time and distance, then keeps the last known fix with the smallest
     * accuracy radius as currentLatLng.
     */
    private fun loadLocation() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 200)
        } else {
            var bestLocation: Location? = null
            val providers = locationManager!!.getProviders(true)

            if (locationManager!!.allProviders.contains(LocationManager.NETWORK_PROVIDER))
                locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f/*min distance*/, this)
            if (locationManager!!.allProviders.contains(LocationManager.GPS_PROVIDER))
                locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f/*min distance*/, this)

            for (provider in providers) {
                val location = locationManager!!.getLastKnownLocation(provider) ?: continue
                if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                    bestLocation = location
                    currentLatLng = LatLng(location.latitude, location.longitude)
                }
            }
        }
    }

    /**
     * For each denied permission it shows a notice and asks again only when the system says a
     * rationale should be shown; a grant reloads the location.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            200 -> {
                var i = 0
                while (i < permissions.size) {
                    val permission = permissions[i]
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Utils.infoDialog(this, "", getString(R.string.location_required), false, false)
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                            ActivityCompat.requestPermissions(this, arrayOf(permission), 200)
                    } else
                        loadLocation()

                    i++
                }
            }
        }
    }

    /**
     * The first real fix reloads the best location, then removeUpdates runs after loadLocation's
     * new registrations, so the listener ends up unregistered and acts as a one-time refresh.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            loadLocation()
            locationManager?.removeUpdates(this)
        }
    }

    private fun confirmationDialog(message: String) {
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                    loading_bar.visibility = View.VISIBLE
                    // Set before the request so onError can tell this confirmed cancel apart; the
                    // "1" flag marks the request as confirmed.
                    cancelConfirmed = true
                    networkController.cancelBooking("${user.id}", user.secret_key, "${arrivingNowResponse.booking_details.id}",
                            "1", selectedReasonText, "${selectedReason.id}", Utils.getAuthToken(this))
                }

                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            }
        }

        val builder = AlertDialog.Builder(this@ArrivingNowActivity)
        builder.setMessage(message).setPositiveButton(getString(R.string.yes_cancel), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show()
    }

    /**
     * Moves the driver marker to the newest position and heading. The default icon is added at
     * once; a map_marker URL is loaded by Glide, so the marker stays null until its callback runs
     * and the null-safe calls below do nothing until then.
     */
    private fun drawPolyLinesFromList(lines: ArrayList<LatLng>, driverWaypoints: LatLng, updateDriver: Boolean) {
        val driverLocation = Location("")
        driverLocation.latitude = driverWaypoints.latitude
        driverLocation.longitude = driverWaypoints.longitude
        // heading must be non-null; the caller has already parsed it as a double.
        driverLocation.bearing = driverLocationModel.heading!!.toFloat()

        // Draw driver marker as we have data.
        if (driverMarker == null) {
            if (arrivingNowResponse.driver_details.map_marker.isNullOrEmpty()) {
                driverMarkerOption = MarkerOptions()
                        .flat(true)
                        .rotation(driverLocation.bearing)
                        .position(driverWaypoints)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.gents))
                driverMarker = mGoogleMap.addMarker(driverMarkerOption)
            } else {
                Glide.with(this).load(arrivingNowResponse.driver_details.map_marker).asBitmap().fitCenter().into(object : SimpleTarget<Bitmap>() {

                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                        driverMarkerOption = MarkerOptions()
                                .position(driverWaypoints)
                                .flat(true)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(resource, convertDpToPixel(20.0f), convertDpToPixel(40.0f), false)))
                                .rotation(driverLocation.bearing)

                        driverMarker = mGoogleMap.addMarker(driverMarkerOption)
                    }
                })
            }
        }

        // The RIDE_STATUS preference decides whether the info window shows "Arrived" or the
        // arrival_time from the latest update.
        if (MyPreference(this).getString("RIDE_STATUS", "") == "Arrived")
            driverMarker?.setTitle("Arrived")
        else
            driverMarker?.setTitle("Arriving In: ${driverLocationModel.arrival_time}")

        driverMarker?.showInfoWindow()

        // Rotates from the marker's current rotation to the new bearing, then animates it to the
        // new position.
        driverMarker?.let {
            MarkerAnimation.rotateMarker(it, driverLocation.bearing, it.rotation)
            MarkerAnimation.animateMarkerToGB(it, driverLocation)
        }

        // Recentres on the driver at zoom 15 on every update.
        adjustToLocation(driverWaypoints)

        if (firstLoad) {
            // The booking's waypoints get plain markers once; only the first is titled with the
            // session start address.
            val waypoints = parseWaypoints(arrivingNowResponse.booking_details.waypoints!!)

            for ((index, point) in waypoints.withIndex()) {
                val markerOption = MarkerOptions()
                        .position(point)

                if (index == 0) {
                    markerOption.title(sessionController.startAddress)
                }

                mGoogleMap.addMarker(markerOption).showInfoWindow()
            }
        }

        firstLoad = false
    }

    /**
     * Expects a JSON array of objects with latitude and longitude; any other shape throws
     * JSONException to the caller.
     */
    private fun parseWaypoints(waypointsRaw: String): ArrayList<LatLng> {
        val points = ArrayList<LatLng>()

        val jsonArray = JSONArray(waypointsRaw)

        for (x in 0 until jsonArray.length()) {
            points.add(LatLng(jsonArray.getJSONObject(x).getDouble("latitude"), jsonArray.getJSONObject(x).getDouble("longitude")))
        }

        return points
    }

    /**
     * Computes a compass-style bearing from the absolute differences, picking the quadrant by
     * direction. Example: (0,0) to (1,1) gives atan(1) = 45; (1,0) to (0,1) takes the second
     * branch, 90 - 45 + 90 = 135.
     */
    private fun getBearing(begin: LatLng, end: LatLng): Float {
        val lat = Math.abs(begin.latitude - end.latitude)
        val lng = Math.abs(begin.longitude - end.longitude)

        if (begin.latitude < end.latitude && begin.longitude < end.longitude)
            return Math.toDegrees(Math.atan(lng / lat)).toFloat()
        else if (begin.latitude >= end.latitude && begin.longitude < end.longitude)
            return (90 - Math.toDegrees(Math.atan(lng / lat)) + 90).toFloat()
        else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude)
            return (Math.toDegrees(Math.atan(lng / lat)) + 180).toFloat()
        else if (begin.latitude < end.latitude && begin.longitude >= end.longitude)
            return (90 - Math.toDegrees(Math.atan(lng / lat)) + 270).toFloat()

        return (-1).toFloat()
    }

    /**
     * The sheet is not cancelable, so only its call, SMS or cancel buttons close it; call and SMS
     * open the dialer or messaging app with the driver's mobile number.
     */
    private fun showContactBottomSheet() {
        val bottomSheetDialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.contact_bottom_layout, null, false)
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()

        view.findViewById<TextView>(R.id.call_tv).setOnClickListener {
            bottomSheetDialog.dismiss()
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", arrivingNowResponse.driver_details.mobile, null))
            startActivity(intent)
        }

        view.findViewById<TextView>(R.id.sms_tv).setOnClickListener {
            bottomSheetDialog.dismiss()
            val intent = Intent(Intent.ACTION_VIEW, (Uri.fromParts("sms", arrivingNowResponse.driver_details.mobile, null)))
            startActivity(intent)
        }

        view.findViewById<TextView>(R.id.sheet_cancel_tv).setOnClickListener(ArrivingNowContactSheetDismissListener(bottomSheetDialog))
    }

    private fun adjustToLocation(location: LatLng) {
        val cameraPosition = CameraPosition.Builder()
                .target(location)
                .zoom(15f)
                .build()

        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }
}
