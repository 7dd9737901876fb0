/*
 * Shows the user's trips as three swipeable tabs (past, upcoming, family) under a toolbar with a
 * back arrow. onCreate sets up the toolbar and then the tabs. setupTabs puts the fragments in a
 * PagerAdapter on the ViewPager and links the TabLayout to it, which gives each page a tab. Utils
 * animation helpers run on the back arrow on resume and again when leaving.
 */
package com.pelvedor.swiftryde.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.PagerAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.fragments.FamilyTripFragment
import com.pelvedor.swiftryde.fragments.PastTripFragment
import com.pelvedor.swiftryde.fragments.UpcomingTripFragment
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_your_trips.*

class YourTripsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_trips)
        setupToolbar()
        setupTabs()
    }


    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.title = ""
        }
        back_iv.setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        Utils.backButtonAnimationLtR(back_iv, this)
    }

    override fun onBackPressed() {
        // Cancels any animation still running on the arrow before the reverse one starts, then
        // finishes right away.
        back_iv.clearAnimation()
        Utils.backButtonAnimationRtL(back_iv, this)
        finish()
    }


    private fun setupTabs() {
        tab_layout.tabGravity = TabLayout.GRAVITY_FILL

        val fragments = ArrayList<Fragment>()
        fragments.add(PastTripFragment.newInstance(getString(R.string.past)))
        fragments.add(UpcomingTripFragment.newInstance(getString(R.string.upcoming)))
        fragments.add(FamilyTripFragment.newInstance(getString(R.string.family)))

        val adapter = PagerAdapter(supportFragmentManager, fragments)
        pager.adapter = adapter
        // This runs after the adapter is assigned, so the TabLayout makes one tab per page in list
        // order.
        tab_layout.setupWithViewPager(pager)
    }
}
