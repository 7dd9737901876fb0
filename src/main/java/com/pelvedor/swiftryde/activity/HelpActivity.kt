/*
 * Shows a help menu in which each tip row opens WebActivity with an address passed in the "URL"
 * extra. Back, from the arrow or the system, simply closes the screen. Resuming marks this screen
 * as the app's current activity.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        initViews()
    }
    // Runs on every return to the foreground, so the app-wide controller always points at
    // whichever screen is visible.
    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
    }

    private fun initViews() {
        // The arrow goes through onBackPressed, so the arrow and the system back key behave the
        // same.
        back_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(mView: View?) {
                onBackPressed()
            }
        })
        report.setOnClickListener({

        })
        tip_fare_review.setOnClickListener(object : View.OnClickListener {
            override fun onClick(mView: View?) {
                // Each row builds its own Intent with a literal address, so changing where one row
                // leads means editing only that row's listener.
                val intent = Intent(this@HelpActivity,WebActivity::class.java)
                intent.putExtra("URL","http://rideinfo.example/")
                startActivity(intent)
            }
        })
        tip_payment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(mView: View?) {
                val intent = Intent(this@HelpActivity,WebActivity::class.java)
                intent.putExtra("URL","http://rideinfo.example/")
                startActivity(intent)
            }
        })
        tip_guide.setOnClickListener(object : View.OnClickListener {
            override fun onClick(mView: View?) {
                val intent = Intent(this@HelpActivity,WebActivity::class.java)
                intent.putExtra("URL","http://rideinfo.example/")
                startActivity(intent)
            }
        })

        tip_signup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(mView: View?) {
                val intent = Intent(this@HelpActivity,WebActivity::class.java)
                intent.putExtra("URL","http://rideinfo.example/")
                startActivity(intent)
            }
        })

        // All five tip rows pass the same address, so they currently lead to the same page.
        tip_more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(mView: View?) {
                val intent = Intent(this@HelpActivity,WebActivity::class.java)
                intent.putExtra("URL","http://rideinfo.example/")
                startActivity(intent)
            }
        })

    }

    // This override closes the screen directly and does not call the superclass method; no state
    // is saved before closing.
    override fun onBackPressed() {
        finish()
    }
}
