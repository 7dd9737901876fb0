/*
 * Serves a fixed list of fragments to a ViewPager in list order, taking each tab title from the
 * fragment's "DATA" string argument.
 */
package com.pelvedor.swiftryde.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class PagerAdapter(fm: FragmentManager, private var fragments: List<Fragment>): FragmentStatePagerAdapter(fm){

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence?{
        // The title is null when the fragment has no arguments or no "DATA" entry.
        return fragments[position].arguments?.getString("DATA")
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
