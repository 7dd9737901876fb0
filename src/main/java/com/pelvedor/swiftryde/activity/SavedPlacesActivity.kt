/*
 * Shows the rider's saved places in two lists: Home and Work favourites (types 0 and 1) and other
 * places (type 2), each read from the local database filtered by the session rider's id. Both
 * lists and their adapters are rebuilt in onResume, so changes made in AddPlaceActivity or
 * AddPlaceNameActivity appear when the user returns. Deleting a favourite only blanks its
 * location, while deleting another place removes its row.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.SavedPlacesAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.db.SavedPlacesDao
import com.pelvedor.swiftryde.models.SavedPlacesModel
import kotlinx.android.synthetic.main.activity_saved_places.*

class SavedPlacesActivity : BaseActivity() {

    // Backing list for the favourites adapter, cleared and refilled in place by setFav with Home
    // rows ahead of Work rows.
    private lateinit var favoriteSavedPlacesAdapter: SavedPlacesAdapter
    private val itemsFavorites: ArrayList<SavedPlacesModel> = ArrayList()
    private val itemSaved: ArrayList<SavedPlacesModel> = ArrayList()
    // Both setup methods reassign this field, so each list view gets its own manager and the field
    // keeps the one made last.
    private lateinit var mLinearManager: LinearLayoutManager
    private lateinit var otherSavedPlacesAdapter: SavedPlacesAdapter

    companion object {
        /**
         * Request code used when a favourite row opens AddPlaceActivity.
         */
        val REQUEST_CODE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_places)
        // A new place starts as type 2, the type setOther loads into the other-places list.
        add.setOnClickListener {
            val model: SavedPlacesModel = SavedPlacesModel()
            model.type = 2
            val intent = Intent(this, AddPlaceActivity::class.java)
            intent.putExtra("DATA", model)
            startActivity(intent)
        }
        back_iv.setOnClickListener { finish() }
    }

    // The adapter is created over the itemsFavorites field before setFav fills it, so the refill
    // and notify reach the adapter that is shown.
    private fun setupFavoritesRV() {
        favorites_saved_places_rv.setHasFixedSize(true)
        mLinearManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        favorites_saved_places_rv.layoutManager = mLinearManager
        favoriteSavedPlacesAdapter = SavedPlacesAdapter(this, itemsFavorites, object: SavedPlacesAdapter.ClickListener {
            override fun onEditClick(position: Int) {
                val intent = Intent(this@SavedPlacesActivity, AddPlaceNameActivity::class.java)
                intent.putExtra("DATA", itemsFavorites[position])
                startActivity(intent)
            }

            override fun onDeleteClick(position: Int) {
                // Favorites stay in the list; only their location is cleared
                val model = itemsFavorites[position]
                model.address = ""
                model.lat = 0.0
                model.lng = 0.0
                // The rider id is set again from the session before the write; a null rider id
                // throws here, as in every other database call in this class.
                model.riderId = sessionController.getRiderModel().id!!
                AppDatabase.getDatabase(this@SavedPlacesActivity).savedPlacesDao()
                    .insert(model!!)
                favoriteSavedPlacesAdapter!!.notifyDataSetChanged()
            }

            override fun onRootClick(position: Int) {
                val intent = Intent(this@SavedPlacesActivity, AddPlaceActivity::class.java)
                intent.putExtra("DATA", itemsFavorites[position])
                // The result comes back under REQUEST_CODE, which onActivityResult does not match,
                // so this row changes on screen only through the reload in onResume.
                startActivityForResult(intent, REQUEST_CODE)
            }
        })
        favorites_saved_places_rv.adapter = favoriteSavedPlacesAdapter
        setFav()
    }

    private fun setFav() {
        itemsFavorites.clear()
        // Home and Work rows are queried separately so Home comes first. Seeding runs only when
        // both are empty, so a rider with a Home row but no Work row gets no Work row added.
        val homeList = AppDatabase.getDatabase(this).savedPlacesDao().getSavedPlaces(0, sessionController.getRiderModel().id!!)
        val workList = AppDatabase.getDatabase(this).savedPlacesDao().getSavedPlaces(1, sessionController.getRiderModel().id!!)
        if (homeList.isEmpty() && workList.isEmpty()) {
            // First use: create the empty Home and Work entries, then load them
            saveRawFavItems()
            itemsFavorites.addAll(AppDatabase.getDatabase(this).savedPlacesDao().getSavedPlaces(0, sessionController.getRiderModel().id!!))
            itemsFavorites.addAll(AppDatabase.getDatabase(this).savedPlacesDao().getSavedPlaces(1, sessionController.getRiderModel().id!!))
        } else {
            itemsFavorites.addAll(homeList)
            itemsFavorites.addAll(workList)
        }
        favoriteSavedPlacesAdapter.notifyDataSetChanged()
    }

    private fun setupSavedRV() {
        other_saved_places_rv.setHasFixedSize(true)
        mLinearManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        other_saved_places_rv.layoutManager = mLinearManager
        otherSavedPlacesAdapter = SavedPlacesAdapter(this, itemSaved, object : SavedPlacesAdapter.ClickListener {
            override fun onEditClick(position: Int) {
                val intent = Intent(this@SavedPlacesActivity, AddPlaceNameActivity::class.java)
                intent.putExtra("DATA", itemSaved[position])
                startActivity(intent)
            }

            override fun onDeleteClick(position: Int) {
                // The model is taken before removeAt, because removal shifts later rows up and
                // position would then point at the next place.
                val model = itemSaved[position]
                itemSaved.removeAt(position)
                AppDatabase.getDatabase(this@SavedPlacesActivity).savedPlacesDao().delete(model)
                otherSavedPlacesAdapter.notifyDataSetChanged()
            }

            override fun onRootClick(position: Int) {}
        })
        other_saved_places_rv.adapter = otherSavedPlacesAdapter
        setOther()
    }

    private fun setOther() {
        itemSaved.clear()
        itemSaved.addAll(AppDatabase.getDatabase(this).savedPlacesDao().getSavedPlaces(2, sessionController.getRiderModel().id!!))
        otherSavedPlacesAdapter.notifyDataSetChanged()
    }

    // Seeds one Home row (type 0) and one Work row (type 1) with a blank address for the current
    // rider.
    private fun saveRawFavItems() {
        val home = SavedPlacesModel()
        home.name = getString(R.string.home)
        home.address = ""
        home.type = 0
        home.riderId = sessionController.getRiderModel().id!!
        AppDatabase.getDatabase(this).savedPlacesDao().insert(home)
        val work = SavedPlacesModel()
        work.name = getString(R.string.work)
        work.address = ""
        work.type = 1
        work.riderId = sessionController.getRiderModel().id!!
        AppDatabase.getDatabase(this).savedPlacesDao().insert(work)
    }

    // When returning from another screen, this runs after onActivityResult, so rebuilding here
    // shows any place stored there. Each call creates new adapters and rereads the database.
    override fun onResume() {
        super.onResume()
        AppController.mInstance.currentActivity = this
        setupFavoritesRV()
        setupSavedRV()
    }

    // Only results with AddPlaceNameActivity.REQUEST_CODE are stored. A null data intent or any
    // other code is ignored. The returned place is tagged with the session rider and inserted.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            AddPlaceNameActivity.REQUEST_CODE -> {
                data?.let {
                    val model: SavedPlacesModel = it.getParcelableExtra("DATA")
                    model.riderId = sessionController.getRiderModel().id!!
                    val db = AppDatabase.getDatabase(applicationContext)
                    val savedPlacesDao: SavedPlacesDao = db.savedPlacesDao()
                    savedPlacesDao.insert(model)
                }
            }
        }
    }
}
