/*
 * Lists legal pages fetched from the server and opens the tapped one in WebActivity. The adapter
 * is built over pages once in onCreate. onGetData refills that same list and notifies the adapter,
 * so the adapter never has to be replaced. Replies and errors arrive through EventBus only while
 * the screen is resumed.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.LegalLinksAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.CMSPagesModel
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_legal.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LegalActivity : BaseActivity() {

    /**
     * Passed to LegalLinksAdapter and refilled in place by onGetData rather than reassigned.
     */
    private val pages = ArrayList<CMSPagesModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal)
        setupToolbar()

        legal_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        legal_rv.adapter = LegalLinksAdapter(pages, object : LegalLinksAdapter.OnItemClick {
            override fun onClick(position: Int) {
                val intent = Intent(this@LegalActivity, WebActivity::class.java)
                // Position indexes pages, the list the adapter was built with; the tapped page's
                // url goes to WebActivity under "URL".
                intent.putExtra("URL", pages[position].url)
                startActivity(intent)
            }
        })

        loading_bar.visibility = View.VISIBLE
        networkController.getCMSpages()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.legal_title)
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

    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, false)
    }

    /**
     * Clearing first means a repeated reply replaces the rows instead of adding duplicates.
     */
    @Subscribe
    fun onGetData(list: ArrayList<CMSPagesModel>) {
        loading_bar.visibility = View.GONE
        pages.clear()
        pages.addAll(list)
        // The adapter is set in onCreate, so this call always reaches it and redraws every row.
        legal_rv.adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
}
