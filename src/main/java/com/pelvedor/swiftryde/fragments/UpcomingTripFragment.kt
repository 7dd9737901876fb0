/*
 * Shows the rider's upcoming trips as a paged list, with pull-to-refresh and a confirmed cancel.
 * Building the view wires up the list and its scroll and refresh listeners, then requests the
 * first page from offset "0". Every request first shows the loading bar. The @Subscribe handlers,
 * registered only between onResume and onPause, then update items: a JSON page is appended, a
 * non-empty string list shows a message and reloads, and an error keeps what is shown.
 */
package com.pelvedor.swiftryde.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.UpcomingTripsAdapter
import com.pelvedor.swiftryde.base.BaseFragment
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.UpcomingResponse
import com.pelvedor.swiftryde.models.UpcomingTripModel
import com.pelvedor.swiftryde.utils.EndlessRecyclerOnScrollListener
import com.pelvedor.swiftryde.utils.Utils
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_upcoming_trips.*
import kotlinx.android.synthetic.main.fragment_upcoming_trips.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class UpcomingTripFragment: BaseFragment() {

    private lateinit var mView:View
    private lateinit var mLinearManager: LinearLayoutManager
    private lateinit var upcomingTripsAdapter: UpcomingTripsAdapter
    /**
     * The adapter is given this instance once in setupRV, so the list is only changed in place
     * with clear and addAll, and each handler follows with a visibility check. Its size is the
     * offset for the next page.
     */
    var items:ArrayList<UpcomingTripModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_upcoming_trips, container, false)
        setupRV()
        return mView
    }

    companion object {
        fun newInstance(title: String): Fragment {
            val fragment = UpcomingTripFragment()
            val args = Bundle()
            args.putString("DATA", title)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The layout manager must exist before the scroll listener built on it, and the adapter is
     * attached before the first request goes out.
     */
    private fun setupRV() {
        mView.your_trips_rv.setHasFixedSize(true)
        mLinearManager= LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mView.your_trips_rv.layoutManager = mLinearManager
        upcomingTripsAdapter = UpcomingTripsAdapter(activity,items, UpcomingTripsClickListener(this))
        mView.your_trips_rv.adapter = upcomingTripsAdapter

        mView.your_trips_rv.setOnScrollListener(object : EndlessRecyclerOnScrollListener(mLinearManager) {
            override fun onLoadMore(current_page: Int) {
                val rider=sessionController.getRiderModel()
                // the number of trips already loaded is the offset of the next page
                mView.loading_bar.visibility=View.VISIBLE
                // Example: after one page of 50 trips the offset sent is "50", and the other count
                // stays "50".
                networkController.getUpcomingTrips(rider.id.toString(),"50",items.size.toString(),sessionController.getRiderModel().secret_key, Utils.getAuthToken(activity))
            }
        })

        val rider=sessionController.getRiderModel()

        items.clear()
        mView.loading_bar.visibility=View.VISIBLE
        networkController.getUpcomingTrips(rider.id.toString(),"50","0",sessionController.getRiderModel().secret_key, Utils.getAuthToken(activity))

        mView.swipe_layout.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                mView.loading_bar.visibility=View.VISIBLE
                // Items are not cleared here; onGetData clears them when the reply arrives while
                // isRefreshing is still true, so the old rows stay until then.
                networkController.getUpcomingTrips(rider.id.toString(),"50","0",sessionController.getRiderModel().secret_key,Utils.getAuthToken(activity))
            }
        })
    }

    @Subscribe
    fun onError(model:ErrorModel){
        // Items are left as they are, so a failed later page keeps the trips already shown.
        mView.loading_bar.visibility=View.GONE
        mView.swipe_layout.isRefreshing=false
        Utils.infoDialog(activity!!,"",model.message,false,false)

        if (items.size > 0) {
            mView.no_trip_tv.visibility = View.GONE
            mView.your_trips_rv.visibility = View.VISIBLE
        } else {
            mView.no_trip_tv.visibility = View.VISIBLE
            mView.your_trips_rv.visibility = View.GONE
        }
    }

    @Subscribe
    fun onGetData(jsonObject: JSONObject){
        mView.loading_bar.visibility=View.GONE
        // A refresh reply replaces the list, while first-load and load-more replies extend it; for
        // example, with 50 shown, a refresh returning 40 leaves 40, not 90.
        if (mView.swipe_layout.isRefreshing) {
            items.clear()
            mView.swipe_layout.isRefreshing=false
        }
        val model=Gson().fromJson(jsonObject.toString(), UpcomingResponse::class.java)
        items.addAll(model.trips)
        upcomingTripsAdapter.notifyDataSetChanged()
        if (items.size > 0) {
            mView.no_trip_tv.visibility = View.GONE
            mView.your_trips_rv.visibility = View.VISIBLE
        } else {
            mView.no_trip_tv.visibility = View.VISIBLE
            mView.your_trips_rv.visibility = View.GONE
        }
    }

    @Subscribe
    fun onGetData(list:ArrayList<String>){
        mView.loading_bar.visibility=View.GONE
        if (mView.swipe_layout.isRefreshing) {
            mView.swipe_layout.isRefreshing=false
            items.clear()
        }
        // A non-empty list counts as a message to show, after which the list is reloaded from
        // offset "0"; an empty list only ends the loading state.
        if (list.size > 0) {
            Utils.infoDialog(activity!!,"",list[0],false,false)

            items.clear()
            val rider = sessionController.getRiderModel()
            mView.loading_bar.visibility = View.VISIBLE
            networkController.getUpcomingTrips(rider.id.toString(), "50", "0", sessionController.getRiderModel().secret_key, Utils.getAuthToken(activity))
        }
        // Items were just cleared for that reload, so here the empty-trips text shows until the
        // new page arrives.
        if (items.size > 0) {
            mView.no_trip_tv.visibility = View.GONE
            mView.your_trips_rv.visibility = View.VISIBLE
        } else {
            mView.no_trip_tv.visibility = View.VISIBLE
            mView.your_trips_rv.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // While unregistered, no event reaches the handlers, so a reply arriving during a pause
        // leaves the loading bar and list untouched.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    fun cancelRide(upcomingTripModel: UpcomingTripModel) {
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                // Only Yes sends the cancel request, and the loading bar stays visible until one
                // of the handlers above runs.
                DialogInterface.BUTTON_POSITIVE -> {
                    loading_bar.visibility=View.VISIBLE
                    networkController.cancelUpcomingTrip(sessionController.getRiderModel().id.toString(),upcomingTripModel.trip_id.toString(),sessionController.getRiderModel().secret_key, Utils.getAuthToken(activity))
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog.dismiss()
                }

            }
        }

        val builder = AlertDialog.Builder(context)
        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show()
    }
}
