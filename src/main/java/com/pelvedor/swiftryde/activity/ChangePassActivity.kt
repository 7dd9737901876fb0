package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.utils.Utils

import kotlinx.android.synthetic.main.activity_change_pass.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ChangePassActivity : BaseActivity() {

    // OnCreate Override Method
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pass)
        init()
    }

    // Init Core Method
    private fun init() {

        verify_btn.setOnClickListener {
            if (password_et.text.toString().trim().isEmpty()) {
                password_et.error = getString(R.string.required_field)
            } else {
                startActivity(Intent(this, UpdatePassActivity::class.java))
                finish()
            }
        }

        back_iv.setOnClickListener { onBackPressed() }

    }

    // OnBackPressed Override Method
    override fun onBackPressed() {
        finish()
    }

    // Receive Error Model and show in Alert Dialog
    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = RelativeLayout.GONE
        Utils.infoDialog(this, "", model.message, false, false)
    }

    // Receive Get Data message and hide the loading bar
    @Subscribe
    fun onGetData(message: String) {

        // Set the loading_bar gone
        loading_bar.visibility = RelativeLayout.GONE

    }

    // OnResume Override Method
    override fun onResume() {
        super.onResume()
        // Register Current Activity in AppController and Event Bus
        AppController
                .mInstance
                .currentActivity = this
        EventBus.getDefault().register(this)
    }

    // OnPause Override Method
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

}
