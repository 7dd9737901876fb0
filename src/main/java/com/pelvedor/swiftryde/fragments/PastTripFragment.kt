/*
 * Shows the rider's past trips in a vertical list, fetched in pages through
 * networkController.getPastTrips, with the results arriving as EventBus events. onResume clears
 * the list and requests the first page at offset 0. Scrolling further asks for the next page at
 * offset items.size, and swipe-to-refresh clears the list and starts again. onGetData appends each
 * response and onError handles failures; both hide the spinners and switch between the list and
 * the empty-state text. Tapping a row opens TripDetailActivity with that trip.
 */
package com.pelvedor.swiftryde.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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

import kotlinx.android.synthetic.main.fragment_past_trips.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PastTripFragment : BaseFragment() {

    /**
     * The adapter shares this list instance, so changing it and calling notifyDataSetChanged
     * updates the rows; its size also gives the paging offset.
     */
    private var items = ArrayList<YourTripModel>()
    private lateinit var mView: View
    private lateinit var mLinearManager: LinearLayoutManager
    private lateinit var yourTripsAdapter: YourTripsAdapter


    companion object {
        /**
         * Stores the title under the "DATA" argument key.
         */
        fun newInstance(title: String): Fragment {
            val fragment = PastTripFragment()
            val args = Bundle()
            args.putString("DATA", title)
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * onCreateView runs before onResume, so mView and yourTripsAdapter are set up here before
     * onResume uses them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_past_trips, container, false)

        setupRV()

        return mView
    }

    private fun setupRV() {
        mView.your_trips_rv.setHasFixedSize(true)

        mLinearManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mView.your_trips_rv.layoutManager = mLinearManager

        yourTripsAdapter = YourTripsAdapter(activity, items, object : YourTripsAdapter.ClickListener {
            override fun onRootClick(position: Int) {
                val intent = Intent(activity, TripDetailActivity::class.java)
                // The trip is read from items at click time, so it is whatever trip currently
                // fills that row.
                intent.putExtra("DATA", items[position])
                activity?.startActivity(intent)
            }
        })

        mView.your_trips_rv.adapter = yourTripsAdapter
        mView.your_trips_rv.setOnScrollListener(object : EndlessRecyclerOnScrollListener(mLinearManager) {
            // For example, once 30 trips are loaded, the offset sent is "30".
            override fun onLoadMore(current_page: Int) {
                // The number of trips already loaded is used as the offset for the next page
                val user = sessionController.riderModel
                // The spinner stays visible until onGetData or onError hides it.
                mView.loading_bar.visibility = View.VISIBLE
                networkController.getPastTrips(user.id.toString(), "30", items.size.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(activity))
            }
        })
        mView.swipe_layout.setOnRefreshListener {
            // Clearing first means the offset-0 response refills the list instead of being
            // appended to stale rows.
            items.clear()
            yourTripsAdapter.notifyDataSetChanged()
            val user = sessionController.riderModel
            mView.loading_bar.visibility = View.VISIBLE
            networkController.getPastTrips(user.id.toString(), "30", "0", sessionController.riderModel.secret_key, Utils.getAuthToken(activity))
        }
    }

    /**
     * Error codes other than 1 show no dialog; only the spinners and visibility are reset.
     */
    @Subscribe
    fun onError(model: ErrorModel) {
        mView.loading_bar.visibility = View.GONE
        mView.swipe_layout.isRefreshing = false

        if (model.code == 1)
            Utils.infoDialog(context, "", model.message, false, false)
        // If earlier pages loaded, the list stays visible despite a failed request.
        if (items.size > 0) {
            mView.no_trip_tv.visibility = View.GONE
            mView.your_trips_rv.visibility = View.VISIBLE
        } else {
            mView.no_trip_tv.visibility = View.VISIBLE
            mView.your_trips_rv.visibility = View.GONE
        }
    }

    @Subscribe
    fun onGetData(yourTripResponse: YourTripResponse) {
        mView.swipe_layout.isRefreshing = false
        mView.loading_bar.visibility = View.GONE

        // Pages are appended; full reloads work because their callers clear items first.
        items.addAll(yourTripResponse.trips)
        yourTripsAdapter.notifyDataSetChanged()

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
        // Paired with the register call in onResume; EventBus rejects registering the same
        // subscriber twice, so the two must stay balanced.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads from offset 0, discarding pages loaded before the pause.
        items.clear()
        yourTripsAdapter.notifyDataSetChanged()
        val user = sessionController.riderModel
        // Registering before the request ensures a subscriber exists when the response event is
        // posted.
        EventBus.getDefault().register(this)
        mView.loading_bar.visibility = View.VISIBLE
        networkController.getPastTrips(user.id.toString(), "30", "0", sessionController.riderModel.secret_key, Utils.getAuthToken(activity))
    }
}
