/*
 * Shows a screen where the rider chooses how trip notifications arrive, either as messages or as
 * push. On creation it requests the current setting, and tapping a row sends an update with "0" or
 * "1". Replies come back through EventBus: a JSONObject sets the two checkboxes, an ErrorModel
 * shows a dialog, and both hide the loading bar. Handlers receive events only between onResume and
 * onPause.
 */
package com.pelvedor.swiftryde.activity

import android.os.Bundle
import android.view.View

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.utils.Utils

import kotlinx.android.synthetic.main.activity_account_trip_update.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class AccountTripUpdateActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_trip_update)
        setupToolbar()
        initViews()
        loading_bar.visibility = View.VISIBLE
        // The loading bar stays visible until onGetData or onError hides it.
        networkController.getNotificationSettings(sessionController.riderModel.id.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(this))
    }

    private fun initViews()
    {
        messages_ll.setOnClickListener {
            loading_bar.visibility = View.VISIBLE
            // "0" selects messages, matching onGetData, where trip_notification 0 checks
            // messages_cb.
            networkController.updateNotificationSettings(sessionController.riderModel.id.toString(), "", "0", sessionController.riderModel.secret_key, Utils.getAuthToken(this))
        }

        push_ll.setOnClickListener {
            loading_bar.visibility = View.VISIBLE
            networkController.updateNotificationSettings(sessionController.riderModel.id.toString(), "", "1", sessionController.riderModel.secret_key, Utils.getAuthToken(this))
        }

        delete_tv.setOnClickListener { }

        push_cb.setOnCheckedChangeListener { compoundButton, isChecked -> }
        messages_cb.setOnCheckedChangeListener { compoundButton, isChecked -> }
    }

    private fun setupToolbar()
    {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.title = getString(R.string.accounts_and_trips_updates)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed()
    {
        finish()
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean
    {
        // The toolbar up arrow goes through onBackPressed, so both close the screen the same way.
        onBackPressed()
        return true
    }

    @Subscribe
    fun onError(model: ErrorModel)
    {
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, false)
    }

    @Subscribe
    fun onGetData(jsonObject: JSONObject)
    {
        loading_bar.visibility = View.GONE
        // getInt throws a JSONException if the key is missing or not numeric; any nonzero value,
        // such as 1, checks push.
        if (jsonObject.getInt("trip_notification") == 0)
        {
            messages_cb.isChecked = true
            push_cb.isChecked = false
        }
        else
        {
            messages_cb.isChecked = false
            push_cb.isChecked = true
        }
    }

    override fun onResume()
    {
        super.onResume()
        // Records this screen as the app's current activity each time it returns to the
        // foreground.
        AppController.mInstance.currentActivity = this
        EventBus.getDefault().register(this)
    }

    override fun onPause()
    {
        super.onPause()
        // Unregistering here pairs with the register call in onResume.
        EventBus.getDefault().unregister(this)
    }
}
