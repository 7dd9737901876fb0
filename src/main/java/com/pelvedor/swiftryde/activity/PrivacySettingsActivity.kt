/*
 * Privacy settings screen: three rows open the location, contact sync and notification screens,
 * and a delete link lets the rider deactivate their account after a Yes/No prompt. The activity
 * subscribes to the default EventBus only between onResume and onPause, so posted events reach it
 * only while it is in the foreground. Confirming shows a spinner and sends a deactivation request
 * through networkController. An ErrorModel event hides the spinner and shows its message. Any
 * JSONObject event logs the rider out and restarts the app at the intro screen.
 */
package com.pelvedor.swiftryde.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_privacy_settings.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class PrivacySettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_settings)
        setupToolbar()
        initViews()


    }

    private fun initViews() {
        location_ll.setOnClickListener { startActivity(Intent(this, LocationSettingsActivity::class.java)) }
        contacts_ll.setOnClickListener { startActivity(Intent(this, SyncContactsActivity::class.java)) }
        notifications_ll.setOnClickListener { startActivity(Intent(this, NotificationsSettingsActivity::class.java)) }
        delete_tv.setOnClickListener { askDialog() }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.privacy_settings)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Back just finishes this screen, and the toolbar's up arrow at onSupportNavigateUp goes
     * through here too.
     */
    override fun onBackPressed() {
        finish()
    }
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this,"",model.message,false,false)
    }


    @Subscribe
    fun onGetData(jsonObject: JSONObject) {
        loading_bar.visibility = View.GONE
        MyPreference(this).setLogin(this, false)
        // Resets the stored user id to 0 along with the login flag, so the session state is
        // cleared before leaving.
        MyPreference(this).saveIntegerLongPrefrence(getString(R.string.userId), 0)
        val intent=Intent(this,IntroActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the whole task, so back from the intro screen cannot
        // return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance!!.setCurrentActivity(this)
        EventBus.getDefault().register(this)
    }


    fun askDialog() {
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    loading_bar.visibility=View.VISIBLE
                    networkController.deactivateUser(sessionController.riderModel.id.toString(), sessionController.riderModel.secret_key,Utils.getAuthToken(this))
                }
            }
        }
        val builder = AlertDialog.Builder(this)

        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show()
    }
}
