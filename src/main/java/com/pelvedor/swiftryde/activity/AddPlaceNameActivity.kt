/*
 * Names a saved place and stores it. The SavedPlacesModel arrives in the intent under "DATA" and
 * fills the name and address fields, and save writes it to the database with the rider's id.
 * Tapping the address opens AddPlaceActivity with the current model, and the model it returns
 * replaces the one held here. After a save, a new stack of WhereToActivity, SettingsActivity and
 * SavedPlacesActivity is started. For types 0 and 1 the name cannot be typed.
 */
package com.pelvedor.swiftryde.activity

import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.SavedPlacesModel
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_add_place_name.*

class AddPlaceNameActivity : BaseActivity() {

    private lateinit var model : SavedPlacesModel

    companion object {
        val REQUEST_CODE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_place_name)
        // model must be set before initUI reads it.
        model = intent.getParcelableExtra("DATA")
        initUI()
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
    }

    /**
     * Initialize UI component and click listeners
     */
    private fun initUI(){
        name_et.setText(model.name)
        address_et.setText(model.address)

        save.setOnClickListener {
            if(name_et.text.toString().isEmpty()) {
                Utils.infoDialog(this, getString(R.string.error), getString(R.string.enter_name), true, false)
            } else {
                model.name = name_et.text.toString()
                // The non-null assertion throws if the rider model has no id.
                model.riderId = sessionController.getRiderModel().id!!

                val db = AppDatabase.getDatabase(this)
                db.savedPlacesDao().insert(model)

                // Initiate activities stack
                TaskStackBuilder.create(this)
                        .addNextIntent(Intent(this, WhereToActivity::class.java))
                        .addNextIntent(Intent(this, SettingsActivity::class.java))
                        .addNextIntent(Intent(this, SavedPlacesActivity::class.java))
                        .startActivities()
            }
        }

        // Click listener to change the location
        address_et.setOnClickListener {
            val intent = Intent(this, AddPlaceActivity::class.java)
            // The typed name is copied into the model before it is sent, because onActivityResult
            // replaces model and refills name_et from the model that comes back.
            model.name = name_et.text.toString()
            intent.putExtra("DATA", model)
            startActivityForResult(intent, REQUEST_CODE)
        }

        // Disable the editing of editText for home/work address
        if((model.type == 0 || model.type == 1)) {
            // Removing the key listener blocks typing, while setText still fills the field.
            name_et.keyListener = null
        }
    }

    /**
     * Initialize toolbar
     */
    private fun setupToolbar(){
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            finish()
        }
        // Returns true for every item, so any menu selection is reported as handled, not only
        // home.
        return true
    }

    /**
     * Receives the result from AddPlaceActivity and
     * updates the name and address fields
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE && data != null) {
            // The non-null assertion throws if the result carries no "DATA" extra.
            model = data.getParcelableExtra<SavedPlacesModel>("DATA")!!
            name_et.setText(model.name)
            address_et.setText(model.address)
        }
    }

}
