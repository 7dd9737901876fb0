/*
 * Shows a fixed list of help topics handed in through the fragment arguments, with a divider
 * between rows. Tapping a row opens WebActivity with that item's help_url under the URL extra.
 * Nothing is loaded from the network.
 */
package com.pelvedor.swiftryde.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.activity.WebActivity
import com.pelvedor.swiftryde.adapter.HelpTripAdapter
import com.pelvedor.swiftryde.base.BaseFragment
import com.pelvedor.swiftryde.models.HelpModel

class HelpTripFragment : BaseFragment() {

    /**
     * Outlives the view, so setHelpItems clears it before refilling, which avoids duplicates when
     * the view is recreated.
     */
    private val items = ArrayList<HelpModel>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var mLinearManager: LinearLayoutManager
    private lateinit var helpTripAdapter: HelpTripAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_trip_help, container, false)
        recyclerView = view.findViewById(R.id.help_trip_rv)
        setupRV()
        return view
    }

    /**
     * The adapter must be assigned before setHelpItems runs, since that method calls
     * notifyDataSetChanged on it.
     */
    private fun setupRV() {
        recyclerView.setHasFixedSize(true)
        mLinearManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mLinearManager
        recyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        helpTripAdapter = HelpTripAdapter(activity, items, object : HelpTripAdapter.ClickListener {
            override fun onRootClick(position: Int) {
                val intent: Intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("URL", items[position].help_url)
                startActivity(intent)
            }
        })
        recyclerView.adapter = helpTripAdapter
        setHelpItems()
    }

    private fun setHelpItems() {
        items.clear()
        // The list comes from the NAME argument set by newInstance; a fragment built without
        // arguments fails here on the !! check.
        items.addAll(arguments!!.getParcelableArrayList<HelpModel>("NAME"))
        helpTripAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Stores list under NAME, the key setHelpItems reads back when the view is created.
         */
        fun newInstance(data: String, list: ArrayList<HelpModel>): Fragment {
            val fragment = HelpTripFragment()
            val args = Bundle()
            args.putString("DATA", data)
            args.putParcelableArrayList("NAME", list)
            fragment.arguments = args
            return fragment
        }
    }
}
