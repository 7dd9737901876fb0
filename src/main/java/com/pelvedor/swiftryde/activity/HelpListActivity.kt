/*
 * Shows a vertical, divider-separated list of help topics and opens the chosen topic's URL in
 * HelpWebViewActivity. onCreate sets up the RecyclerView, layout manager and adapter around the
 * items list, then setData fills that list and notifies the adapter. A tap reports a position
 * through the adapter's ClickListener, which looks up that entry in items and passes its url as
 * the "URL" extra. Each resume registers the activity with AppController.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.util.Base64
import android.util.Log
import android.view.View
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.HelpListAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.HelpListModel
import kotlinx.android.synthetic.main.activity_helplist.*
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList

class HelpListActivity : BaseActivity() {
    /**
     * Given to the adapter in onCreate and filled afterwards by setData; click handling reads
     * entries from it by adapter position.
     */
    private val items: ArrayList<HelpListModel> = ArrayList()
    private lateinit var mLinearManager: LinearLayoutManager
    private lateinit var helpListAdapter: HelpListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_helplist)

        initToolbar()
        helplist_rv.setHasFixedSize(true)

        mLinearManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        helplist_rv.layoutManager = mLinearManager
        helplist_rv.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        helpListAdapter = HelpListAdapter(this, items, object : HelpListAdapter.ClickListener {
            override fun onRootClick(position: Int) {
                val intent = Intent(this@HelpListActivity, HelpWebViewActivity::class.java)
                // The "URL" key must match the one HelpWebViewActivity reads in setupWebview.
                intent.putExtra("URL", items.get(position).url)
                startActivity(intent)
            }
        })

        helplist_rv.adapter = helpListAdapter
        // Runs only after helpListAdapter is assigned, because setData calls notifyDataSetChanged
        // on it and reading the lateinit property earlier would throw.
        setData()

    }

    /**
     * Logs a Base64 SHA digest for each signing certificate of the named package; a failed lookup
     * or missing algorithm is caught and nothing is logged.
     */
    private fun getHash() {
        try {
            val info = packageManager.getPackageInfo("com.pelvedor.swiftryde", PackageManager.GET_SIGNATURES);
            for (signature in info.signatures) {
                var md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // digest() resets the digest, so compute it only once
                val keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                Log.d("KeyHash:", keyHash)

            }
        } catch (e: PackageManager.NameNotFoundException) {

        } catch (e: NoSuchAlgorithmException) {

        }
    }

    private fun initToolbar() {
        back_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Adds nine entries, all with the same title and URL, then notifies the adapter so they
     * appear.
     */
    private fun setData() {
        items.add(HelpListModel("I can't get help", "https://www.google.com"))
        items.add(HelpListModel("I can't get help", "https://www.google.com"))
        items.add(HelpListModel("I can't get help", "https://www.google.com"))
        items.add(HelpListModel("I can't get help", "https://www.google.com"))
        items.add(HelpListModel("I can't get help", "https://www.google.com"))
        items.add(HelpListModel("I can't get help", "https://www.google.com"))
        items.add(HelpListModel("I can't get help", "https://www.google.com"))
        items.add(HelpListModel("I can't get help", "https://www.google.com"))
        items.add(HelpListModel("I can't get help", "https://www.google.com"))


        helpListAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Repeats on every resume, including when the user comes back from HelpWebViewActivity.
        AppController.mInstance.setCurrentActivity(this)
    }
}
