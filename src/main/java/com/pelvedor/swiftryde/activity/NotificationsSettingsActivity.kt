/*
 * A settings menu with two entries, each opening its own screen: account and trip updates, and
 * discounts and news. It keeps no state; onResume only records it as the current activity.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import kotlinx.android.synthetic.main.activity_notifications_settings.*

class NotificationsSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications_settings)
        setupToolbar()
        initViews()
    }

    private fun initViews() {
        // Both labels are set from string resources, and each tap starts a new screen.
        account_trip_tv.text = getString(R.string.accounts_and_trips_updates)
        discount_news_tv.text = getString(R.string.discounts_and_news)
        account_trip_tv.setOnClickListener { startActivity(Intent(this, AccountTripUpdateActivity::class.java)) }
        discount_news_tv.setOnClickListener { startActivity(Intent(this, DiscountNewsActivity::class.java)) }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.notifications_settings_title)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // Back and the toolbar's up arrow both just finish, returning to the screen that opened this
    // one.
    override fun onBackPressed() {
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
    }
}
