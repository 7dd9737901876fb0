/*
 * Asks for an email address and requests a password reset through networkController, showing a
 * progress bar while waiting. Answers come back as EventBus events: an ErrorModel goes to onError
 * and a String goes to onGetData. Each handler hides the bar and shows a dialog. The screen
 * receives events only while it is resumed, because it registers in onResume and unregisters in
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
import kotlinx.android.synthetic.main.activity_forgot_password.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ForgotPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        init()
    }

    private fun init() {
        setupToolbar()
        send_btn.setOnClickListener {
            val email = email_et.text.toString().trim()
            // An address that fails the check only marks the field with an error; no request is
            // sent.
            if (!Utils.isValidEmail(email)) {
                email_et.error = getString(R.string.enter_valid_email)
            } else {
                loading_bar.visibility = View.VISIBLE
                networkController.forgotPassword(email)
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.forgot_password_title)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Differs from onGetData only in the last infoDialog argument, which is false here and true
     * there.
     */
    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, false)
    }

    /**
     * Any String posted to the default EventBus while this screen is resumed arrives here, not
     * only the reset reply.
     */
    @Subscribe
    fun onGetData(message: String) {
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", message, false, true)
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // A reply posted while the screen is paused finds no subscriber here, so the progress bar
        // stays visible until another event arrives.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
}
