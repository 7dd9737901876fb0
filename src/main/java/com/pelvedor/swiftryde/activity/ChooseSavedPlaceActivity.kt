/*
 * Shows the rider's saved places from the local database in a vertical list and hands the tapped
 * one back to the calling screen. onCreate sets up the toolbar, list and adapter, then setData
 * fills the items list that the adapter and the click handler both read. Tapping a row returns
 * that place under the "DATA" extra with result code 1 and closes the screen.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.ChooseSavedPlacesAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.SavedPlacesModel

import kotlinx.android.synthetic.main.activity_choose_saved_place.*

class ChooseSavedPlaceActivity : BaseActivity() {

    //region Initialize Variables
    private lateinit var mLinearManager: LinearLayoutManager
    private lateinit var chooseSavedPlacesAdapter: ChooseSavedPlacesAdapter
    // The adapter and the click listener share this list by reference, so it is filled in place
    // and followed by a notify call rather than replaced.
    private val items = ArrayList<SavedPlacesModel>()
    //endregion

    // Override Pre-Build Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_saved_place)
        initToolbar()

        // Set up RecyclerView & adapter
        choose_saved_place_rv.setHasFixedSize(true)

        mLinearManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        choose_saved_place_rv.layoutManager = mLinearManager
        choose_saved_place_rv.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))

        // Set Adapter
        chooseSavedPlacesAdapter = ChooseSavedPlacesAdapter(this, items, object : ChooseSavedPlacesAdapter.ClickListener {
            override fun onRootClick(position: Int) {
                val intent = Intent()
                intent.putExtra("DATA", items[position])
                // Because 1 differs from RESULT_OK (-1), the caller must check for 1 itself.
                setResult(1, intent)
                finish()
            }
        })
        choose_saved_place_rv.adapter = chooseSavedPlacesAdapter

        // This runs after the adapter is assigned because setData calls notifyDataSetChanged on
        // the lateinit adapter, which would throw if it were still unset.
        setData()
    }

    //region Assigning Toolbar
    private fun initToolbar() {
        setSupportActionBar(toolbar)
        //to set the home button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Leaving via the home arrow sets no result, so the caller gets RESULT_CANCELED, and every
        // menu item is reported as handled.
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    private fun setData() {
        val savedPlacesDao = AppDatabase.getDatabase(this).savedPlacesDao()
        // The rider id is force-unwrapped, so a rider model without an id throws here.
        items.addAll(savedPlacesDao.getSavedPlaces(2, sessionController.getRiderModel().id!!))
        //Notifying Adapter about data change
        chooseSavedPlacesAdapter.notifyDataSetChanged()
        // An empty result shows noDataTV and hides the list, otherwise the reverse.
        if (items.size > 0) {
            noDataTV.visibility = View.GONE
            choose_saved_place_rv.visibility = View.VISIBLE
        } else {
            noDataTV.visibility = View.VISIBLE
            choose_saved_place_rv.visibility = View.GONE
        }

    }

    override fun onResume() {
        super.onResume()
        AppController
                .mInstance
                .currentActivity = this
    }
}
