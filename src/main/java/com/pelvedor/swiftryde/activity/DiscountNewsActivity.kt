/*
 * Shows and changes the rider's promotion notification choice: it shows the loading bar, requests
 * the current settings, and mirrors the returned promotion_notification value into two mutually
 * exclusive checkboxes. Tapping either row sends an update with "0" or "1". Results reach this
 * class only as JSONObject or ErrorModel events on the default EventBus, and it is subscribed only
 * between onResume and onPause. Each handler hides the loading bar.
 */
package com.pelvedor.swiftryde.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.utils.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class DiscountNewsActivity : BaseActivity() {

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_news)

        setupToolbar()
        initViews()
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
        // The loading bar stays visible until a JSONObject or ErrorModel event reaches onGetData
        // or onError.
        networkController.getNotificationSettings(sessionController.riderModel.id.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(this))
    }

    private fun initViews() {
        findViewById<LinearLayout>(R.id.messages_ll).setOnClickListener {
            findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
            // "0" is the value onGetData maps to the messages checkbox; the checkboxes are only
            // updated when a later JSONObject event arrives, not on tap.
            networkController.updateNotificationSettings(sessionController.riderModel.id.toString(), "0", "", sessionController.riderModel.secret_key, Utils.getAuthToken(this))
        }
        findViewById<LinearLayout>(R.id.push_ll).setOnClickListener {
            findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
            // "1" is one of the non-zero values that onGetData maps to the push checkbox.
            networkController.updateNotificationSettings(sessionController.riderModel.id.toString(), "1", "", sessionController.riderModel.secret_key, Utils.getAuthToken(this))
        }

        findViewById<TextView>(R.id.delete_tv).setOnClickListener {}
        findViewById<CheckBox>(R.id.push_cb).setOnCheckedChangeListener { _, _ ->

        }
        findViewById<CheckBox>(R.id.messages_cb).setOnCheckedChangeListener { _, _ ->

        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.discounts_and_news)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    /**
     * The toolbar's up arrow goes through the same back path, so both leave the screen the same
     * way.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        // Shown with an empty title; model.message is the only text.
        Utils.infoDialog(this, "", model.message , false, false)
    }

    @Subscribe
    fun onGetData(jsonObject: JSONObject){
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        // 0 selects message notifications, any other value selects push notifications
        if(jsonObject.getInt("promotion_notification") == 0){
            findViewById<CheckBox>(R.id.messages_cb).isChecked = true
            findViewById<CheckBox>(R.id.push_cb).isChecked = false
        }else{
            findViewById<CheckBox>(R.id.messages_cb).isChecked = false
            findViewById<CheckBox>(R.id.push_cb).isChecked = true
        }
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // Registering here and unregistering in onPause keeps the pair balanced across every
        // resume/pause cycle.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }


}
