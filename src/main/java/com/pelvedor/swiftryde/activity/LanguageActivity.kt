/*
 * Lets the rider tick the languages they speak from a list sent by the server, then returns the
 * ticked ones. onCreate shows the progress bar and asks networkController for genders and
 * languages. The reply reaches onGetData through EventBus, which replaces the list and pre-ticks
 * each language whose id is stored in the Room language table. Taps flip isSelected on the current
 * list and rebind the adapter. The done button returns the ticked subset under "DATA" with
 * RESULT_OK.
 */
package com.pelvedor.swiftryde.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.LanguageListAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.GenderLanguageResponse
import com.pelvedor.swiftryde.models.LanguageModel
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_language.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LanguageActivity : BaseActivity() {

    /**
     * Replaced as a whole by the server's list in onGetData; the click handler and the done button
     * always read the current list.
     */
    private var languages = ArrayList<LanguageModel>()
    private lateinit var adapter: LanguageListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        init()
        loading_bar.visibility = View.VISIBLE
        networkController.getGendersLanguages(Utils.getAuthToken(this))
    }

    private fun init() {
        setupToolbar()
        adapter = LanguageListAdapter(this, object : LanguageListAdapter.onItemClick {
            override fun itemClick(position: Int) {
                // Position indexes languages, the same list the adapter was last given, so the
                // toggled item is the one that was tapped.
                languages[position].isSelected = !languages[position].isSelected
                adapter.setData(languages)
            }
        })
        language_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        language_rv.adapter = adapter

        done_btn.setOnClickListener {
            // When nothing is ticked, an empty list is still returned with RESULT_OK.
            val selected = ArrayList<LanguageModel>()
            for (lang in languages) {
                if (lang.isSelected)
                    selected.add(lang)
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra("DATA", selected)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.language_title)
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

    @Subscribe
    fun onGetData(model: GenderLanguageResponse) {
        loading_bar.visibility = View.GONE
        languages = model.languages
        // the rider's current languages (stored in Room) start ticked
        val known = AppDatabase.getDatabase(this).languageDao().allLanguages
        // Compares every pair of ids, which is n×m checks at most; for example, 10 server
        // languages and 3 stored ones give up to 30. The break stops at the first match.
        for (lang in languages) {
            for (k in known) {
                if (k.id == lang.id) {
                    lang.isSelected = true
                    break
                }
            }
        }
        adapter.setData(languages)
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
