/*
 * Shows the signed-in rider's family trips in a list that loads more as the user scrolls near its
 * end and reloads on swipe-to-refresh. Each load goes through networkController with the rider id,
 * 50, the number of trips already held, the rider's secret key and an auth token. Replies arrive
 * as EventBus events between onResume and onPause: a JSONArray is parsed and appended to items, an
 * ErrorModel shows a dialog. Both handlers then show either the list or the no-trips text,
 * depending on whether items is empty.
 */
package com.pelvedor.swiftryde.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.activity.TripDetailActivity
import com.pelvedor.swiftryde.adapter.YourTripsAdapter
import com.pelvedor.swiftryde.base.BaseFragment
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.YourTripModel
import com.pelvedor.swiftryde.models.YourTripResponse
import com.pelvedor.swiftryde.utils.EndlessRecyclerOnScrollListener
import com.pelvedor.swiftryde.utils.Utils
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_family_trips.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray

class FamilyTripFragment : BaseFragment() {
    /**
     * Backs the adapter and outlives the view, so every fresh load must clear it first; its size
     * is the offset for the next page.
     */
    private var items = ArrayList<YourTripModel>()
    private lateinit var mLinearManager: LinearLayoutManager
    private lateinit var mView: View
    private lateinit var yourTripsAdapter: YourTripsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.mView = inflater.inflate(R.layout.fragment_family_trips, container, false)
        setupRV()
        return mView
    }

    private fun setupRV() {
        mView.your_trips_rv.setHasFixedSize(true)
        mLinearManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mView.your_trips_rv.layoutManager = mLinearManager
        yourTripsAdapter = YourTripsAdapter(activity, items, object : YourTripsAdapter.ClickListener {
            override fun onRootClick(position: Int) {
                var mIntent = Intent(activity, TripDetailActivity::class.java)
                mIntent.putExtra("DATA", items[position])
                activity?.startActivity(mIntent)
            }

        })

        mView.your_trips_rv.adapter = yourTripsAdapter

        // The third argument is items.size, so after one page of 50 trips the next request sends
        // "50" and continues after them.
        mView.your_trips_rv.setOnScrollListener(object : EndlessRecyclerOnScrollListener(mLinearManager) {
            override fun onLoadMore(current_page: Int) {
                var currentUser = sessionController.riderModel
                mView.loading_bar.visibility = View.VISIBLE
                networkController.getFamilyTrips(currentUser.id.toString(), "50", items.size.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(activity))
            }
        })
        var currentUser = sessionController.riderModel
        // Clearing here drops trips kept from an earlier view of this fragment, so the first
        // request, sent with offset 0, does not duplicate them.
        items.clear()
        mView.loading_bar.visibility = View.VISIBLE
        networkController.getFamilyTrips(currentUser.id.toString(), "50", "0", sessionController.riderModel.secret_key, Utils.getAuthToken(activity))

        // Refresh empties the list and tells the adapter at once, then reloads from offset 0; the
        // reply is appended by onGetData.
        mView.swipe_layout.setOnRefreshListener {
            items.clear()
            yourTripsAdapter.notifyDataSetChanged()
            mView.loading_bar.visibility = View.VISIBLE
            networkController.getFamilyTrips(currentUser.id.toString(), "50", "0", sessionController.riderModel.secret_key, Utils.getAuthToken(activity))
        }

    }


    /**
     * Turns off both progress indicators, shows the server message, and still shows the list if
     * earlier pages are loaded.
     */
    @Subscribe
    fun onError(model: ErrorModel) {
        mView.loading_bar.visibility = View.GONE
        mView.swipe_layout.isRefreshing = false
        Utils.infoDialog(activity!!, "", model.message, false, false)

        when {
            items.size > 0 -> {
                mView.no_trip_tv.visibility = View.GONE
                mView.your_trips_rv.visibility = View.VISIBLE
            }
            else -> {
                mView.no_trip_tv.visibility = View.VISIBLE
                mView.your_trips_rv.visibility = View.GONE
            }
        }
    }

    @Subscribe
    fun onGetData(jsonArray: JSONArray) {
        mView.loading_bar.visibility = View.GONE
        mView.swipe_layout.isRefreshing = false
        // Only the first object of the array is read, as a YourTripResponse whose trips are
        // appended after the ones already shown.
        var yourTripResponse = Gson().fromJson<YourTripResponse>(jsonArray.getJSONObject(0).toString(), YourTripResponse::class.java)
        items.addAll(yourTripResponse.trips)
        yourTripsAdapter.notifyDataSetChanged()

        when {
            items.size > 0 -> {
                mView.no_trip_tv.visibility = View.GONE
                mView.your_trips_rv.visibility = View.VISIBLE
            }
            else -> {
                mView.no_trip_tv.visibility = View.VISIBLE
                mView.your_trips_rv.visibility = View.GONE
            }
        }

    }


    /**
     * Unregistering on pause means responses posted while paused are not delivered here; the
     * registration in onResume pairs with it.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    companion object {

        fun newInstance(title: String): Fragment {
            val fragment = FamilyTripFragment()
            val args = Bundle()
            args.putString("DATA", title)
            fragment.arguments = args
            return fragment
        }
    }
}
