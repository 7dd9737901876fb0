/*
 * Lets the rider fill a fixed list of four waypoint slots (pickup, two stops and a fourth that
 * starts hidden), shown through AddStopAdapter, and then requests car fares for the chosen points.
 * Tapping a slot opens AddWaypointsPlaceActivity with that slot's model, and onActivityResult
 * writes the returned model back into the slot given by its type. Pressing done stores the start
 * and end addresses in sessionController, rebuilds its waypoint list and sends the points to
 * "getCarFares". The reply is handled by onGetData or onError, which are registered on EventBus
 * only between onResume and onPause. The session waypoint list is shared state, cleared on resume,
 * on back and before each request.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.AddStopAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.GetCarFaresResponse
import com.pelvedor.swiftryde.models.SavedPlacesModel
import com.pelvedor.swiftryde.utils.Utils
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.synthetic.main.activity_add_custom_options.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AddCustomOptionsActivity : BaseActivity() {

    private lateinit var adapter : AddStopAdapter
    /**
     * Holds one model per slot, and each model's type equals its index; onActivityResult relies on
     * this when it replaces the slot at model.type.
     */
    private var items: ArrayList<SavedPlacesModel> = ArrayList()

    companion object {
        // Request code for the waypoint picker, checked again in onActivityResult.
        var REQUEST_CODE = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_custom_options)
        // createWaypoints must run before initViews because the adapter is built over items.
        createWaypoints()
        initViews()
    }

    /**
     * This function creates dummy models and add it in items.
     */
    private fun createWaypoints() {
        // Slot 0 is prefilled with the session's start address and coordinates. Slots 1 and 2
        // start visible but empty, and slot 3 stays hidden until every earlier visible slot has an
        // address.
        var model = SavedPlacesModel()
        model.type = 0
        model.address = sessionController.startAddress
        model.lat = sessionController.startLatLng.latitude
        model.lng = sessionController.startLatLng.longitude
        model.show = true
        model.hint = getString(R.string.enter_pickup)
        items.add(model)

        model = SavedPlacesModel()
        model.type = 1
        model.show = true
        model.hint = getString(R.string.add_a_stop)
        items.add(model)

        model = SavedPlacesModel()
        model.type = 2
        model.show = true
        model.hint = getString(R.string.add_a_stop)
        items.add(model)

        model = SavedPlacesModel()
        model.type = 3
        model.show = false
        model.hint = getString(R.string.add_a_stop)
        items.add(model)
    }

    /**
     * This function setup up recyclerView and click listener.
     */
    private fun initViews() {
        // Initialize adapter
        adapter = AddStopAdapter(this, items, object : AddStopAdapter.ClickListener {

            override fun onCloseClick(position: Int) {
                removeItem(position)
            }

            override fun onRootClick(position: Int) {
                getLocation(position)
            }
        })

        // Initialize recyclerView
        add_stop_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        add_stop_rv.adapter = adapter

        done.setOnClickListener {
            // Done only proceeds when every visible slot except the last has an address, so the
            // fourth stop is optional.
            if(checkAllItemsFilled()) {
                loading_bar.visibility = View.VISIBLE
                // setupAddress runs before getCarfares, so the session addresses are set before
                // the request, which in turn rebuilds the session waypoints.
                setupAddress()
                getCarfares()
            }else{
                Utils.infoDialog(this@AddCustomOptionsActivity, "", getString(R.string.please_choose_a_stop), false, false)
            }
        }
        back_iv.setOnClickListener { onBackPressed() }
    }

    /**
     * This function call GetCarfares API and pass two parameters.
     * rider_id and wayPoints.
     */
    private fun getCarfares() {
        val params = HashMap<String, String>()

        params["rider_id"] = sessionController.getRiderModel().id.toString()
        params["waypoints"] = getWayPointsJSON()

        // GetCarFaresResponse is the type onGetData subscribes to, and onError subscribes to
        // ErrorModel.
        networkController.initRequest(this, "getCarFares", 1, params, GetCarFaresResponse::class.java, true, loading_bar, true, false, true)
    }

    /**
     * This function sets up the start address in sessionController.
     */
    private fun setupAddress(){
        sessionController.setStartAddress(items[0].address)
        // The end address is the last slot with a non-empty address, searched from slot 3 down to
        // slot 1. For example, with slots 1 and 2 filled and slot 3 empty, slot 2 becomes the end.
        // If no stop is filled, the end address is left unchanged.
        for (i in items.size - 1 downTo 1) {
            if (items[i].address != "") {
                sessionController.setEndAddress(items[i].address)
                break
            }
        }
    }

    /**
     * onClick on close imageView this function change visibility of
     * last item and change name, address, lat, lng empty.
     */
    private fun removeItem(position: Int) {
        // Only slot 3 is hidden on close; slots 1 and 2 stay visible but empty. Zeroed coordinates
        // make getWayPointsJSON skip the slot.
        if(position == 3){
            items[position].show = false
        }

        items[position].name = ""
        items[position].address = ""
        items[position].lat = 0.0
        items[position].lng = 0.0

        adapter.notifyDataSetChanged()
    }

    /**
     * This click pass SavedPlacesModel parcelable to AddWaypointsPlaceActivity.
     * This model contain all fields value to initialize views in AddWaypointsPlaceActivity.
     */
    private fun getLocation(position: Int) {
        val intent = Intent(this@AddCustomOptionsActivity, AddWaypointsPlaceActivity::class.java)
        val model = items[position]
        // The slot's model travels with its type, and onActivityResult uses that type to find
        // which slot to replace.
        intent.putExtra("DATA", model)
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * This function converts waypoints array into json.
     */
    private fun getWayPointsJSON(): String {
        // The session list is cleared and refilled with one LatLng per slot, so empty slots are
        // included as (0.0, 0.0) until onGetData filters them out.
        sessionController.getWayPoints().clear()

        // Set active waypoints in session controller
        for (i in items.indices) {
            sessionController.getWayPoints().add(LatLng(items[i].lat, items[i].lng))
        }

        val stopLocation = sessionController.getWayPoints()
        val jsonArray = JSONArray()
        for (i in stopLocation.indices) {
            // A point is skipped only when both coordinates are 0.0. For example, slots (a, b),
            // (0, 0), (c, d), (0, 0) give a two-element array.
            if (!(stopLocation[i].latitude == 0.0 && stopLocation[i].longitude == 0.0)) {
                val latLng = JSONObject()
                try {
                    latLng.put("latitude", stopLocation[i].latitude)
                    latLng.put("longitude", stopLocation[i].longitude)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                jsonArray.put(latLng)
            }
        }
        return jsonArray.toString()
    }

    override fun onBackPressed() {
        // Clears the shared waypoint list so points picked here do not stay in the session after
        // leaving.
        sessionController.getWayPoints().clear()
        finish()
    }

    @Subscribe
    @SuppressWarnings("unused", "unchecked")
    internal fun onGetData(getCarFaresResponse: GetCarFaresResponse) {
        loading_bar.visibility = View.GONE

        //removing lat lng with 0.0 from wayPoints
        val waypointsTemp = ArrayList<LatLng>()
        for (i in 0 until sessionController.getWayPoints().size) {
            // Here a point is dropped if either coordinate is 0.0, which is a stricter test than
            // the one used in getWayPointsJSON.
            if (sessionController.getWayPoints()[i].latitude != 0.0 && sessionController.getWayPoints()[i].longitude != 0.0) {
                waypointsTemp.add(sessionController.getWayPoints()[i])
            }
        }
        sessionController.setWayPoints(waypointsTemp)

        // Checking wayPoints size. If size is 1. we can't search rides and ask user to again get request
        if(sessionController.getWayPoints().size >= 2) {
            startActivity(Intent(this@AddCustomOptionsActivity, SearchResultActivity::class.java))
            finish()
        } else
            Toast.makeText(this, "Having some problem to get your request.\nPlease try again to confirm", Toast.LENGTH_SHORT).show()
    }

    // Error response
    @Subscribe
    @SuppressWarnings("unused", "unchecked")
    fun onError(errorModel: ErrorModel) {
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", errorModel.message, false, false)
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // Registered on resume and unregistered in onPause, so fare events are handled only while
        // this screen is in the foreground.
        sessionController.getWayPoints().clear()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives the selected place from AddWaypointsPlaceActivity and updates the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == REQUEST_CODE && data != null){
            // The non-null assertion throws if the result carries no "DATA" extra.
            val model = data.getParcelableExtra<SavedPlacesModel>("DATA")!!

            // Check same address is already added in list
            if(!hasSameItemInList(model.address)) {
                items.removeAt(model.type)
                items.add(model.type, model)

                // If all items has desired values show last item
                if(checkAllItemsFilled())
                    // For example, once slots 1 and 2 are both filled, slot 3 becomes visible.
                    items[3].show = true

                adapter.notifyDataSetChanged()
            }else{
                // No dialog appears when the slot already holds this address, so re-picking the
                // same place for the same slot is ignored silently.
                if(model.address !=  items[model.type].address)
                    Utils.infoDialog(this@AddCustomOptionsActivity, "", getString(R.string.you_have_already_selected_this_place), false, false)
            }
        }
    }

    /**
     * This function checks that every visible item except the last one has an address.
     */
    private fun checkAllItemsFilled(): Boolean {
        var allItemsFilled = true
        // The loop stops before the last index, so slot 3 is never checked, and hidden slots count
        // as filled.
        for(i in 0 until items.size - 1){
            if(items[i].address == "" && items[i].show)
                allItemsFilled = false
        }
        return allItemsFilled
    }

    /**
     * This function checks same item is already added in list or not.
     */
    private fun hasSameItemInList(address: String): Boolean {
        var hasSame = false
        for(i in items.indices){
            // Hidden slots are ignored. An empty address matches any visible slot that is still
            // empty.
            if(items[i].address == address && items[i].show)
                hasSame = true
        }
        return hasSame
    }
}
