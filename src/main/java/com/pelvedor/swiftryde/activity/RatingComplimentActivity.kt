/*
 * Runs the screen where a rider rates a finished ride and, for a five-star rating only, picks one
 * compliment for the driver. The driver and booking come in through the "DATA" intent extra, and
 * the rider is loaded from the local database into sessionController before any network call,
 * because both requests send its secret key. Requests go through networkController, and the
 * replies come back as EventBus events, which reach this activity only while it is registered
 * between onResume and onPause. Three reply types are handled: an ErrorModel, a JSONObject holding
 * the compliment list, and a JSONArray whose first string is the final message.
 */
package com.pelvedor.swiftryde.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.transition.ArcMotion
import android.support.transition.ChangeBounds
import android.support.transition.Fade
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.ComplimentAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.ComplimentModel
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.UnratedDriverModel
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.Utils
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_rating_compliment.*
import kotlinx.android.synthetic.main.info_dialog_layout.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

class RatingComplimentActivity : BaseActivity() {
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    private lateinit var complimentAdapter: ComplimentAdapter
    private val items = ArrayList<ComplimentModel>()
    private var selectedCompliment = ComplimentModel()
    private lateinit var unratedDriverModel: UnratedDriverModel
    private var ratings: List<String> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        ratings = resources.getStringArray(R.array.ratings_array).toList()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating_compliment)
        // The extra must be present, because every click handler and the header views read this
        // lateinit field.
        unratedDriverModel = intent.getParcelableExtra("DATA")
        val db = AppDatabase.getDatabase(this)
        val myPreference = MyPreference(this)
        val id = myPreference.getLongPrefrence(getString(R.string.userId), 0L)
        // The rider is set here, before setupRV calls setData, because the compliments request
        // reads riderModel.secret_key.
        sessionController.riderModel = db.riderDao().getUserById(id)
        setupToolbar()
        initViews()
        setupRV()
    }

    private fun initViews() {
        Glide.with(this).load(unratedDriverModel.image).into(profile_iv)
        name_tv.text = "${unratedDriverModel.firstname} ${unratedDriverModel.lastname}"
        location_tv.text = "${unratedDriverModel.pickup_location} ${unratedDriverModel.destination_location}"

        add_btn.setOnClickListener {
            val changeBounds = ChangeBounds()
            changeBounds.setPathMotion(ArcMotion())
            changeBounds.duration = 600
            val transitionSet = TransitionSet()
                    .addTransition(changeBounds)
                    .addTransition(Fade())
            // Visibility changes made after this call are animated as one transition, with bounds
            // moving along an arc over 600 ms and views fading. The list is shown only from this
            // button.
            TransitionManager.beginDelayedTransition(transitionsContainer, transitionSet)
            header_ll.visibility = View.GONE
            add_btn.visibility = View.GONE
            compliment_root.visibility = View.VISIBLE
            compliments_rv.visibility = View.VISIBLE
        }

        done_btn.setOnClickListener {
            val db = AppDatabase.getDatabase(this)
            val myPreference = MyPreference(this)
            val userId = myPreference.getLongPrefrence(getString(R.string.userId), 0L)
            val model = db.riderDao().getUserById(userId)!!
            // A rating of zero means no star was chosen, so nothing is sent.
            if (rating_rb.rating == 0.toFloat()) {
                Utils.infoDialog(this, "", getString(R.string.please_select_rating), false, false)
            } else {
                loading_bar.visibility = View.VISIBLE
                // For ratings below five a new ComplimentModel replaces the selected one, so the
                // compliment the user picked at five stars is not sent after they lower the
                // rating.
                networkController.rateDriver(model.id.toString(), unratedDriverModel.driver_id.toString(),
                        unratedDriverModel.booking_id.toString(), rating_rb.rating.toString(),
                        (if (rating_rb.rating < 5) ComplimentModel() else selectedCompliment).id.toString(), note_et.text.toString(), sessionController.riderModel.secret_key,
                         Utils.getAuthToken(this))
            }
        }

        // Compliments are offered only for a five-star rating
        rating_rb.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->

            if ((rating.toInt() - 1) > -1) {
                rating_tv.text = ratings[(rating.toInt() - 1)]
            }
            // At five stars the prompt and add button reappear but the list stays hidden until
            // add_btn is tapped again.
            if (rating_rb.rating < 5) {
                give_compliment_tv.visibility = View.GONE
                add_btn.visibility = View.GONE
                compliments_rv.visibility = View.GONE
            } else {
                give_compliment_tv.visibility = View.VISIBLE
                add_btn.visibility = View.VISIBLE
            }

        }

    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.rating).toUpperCase()
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        finish()
    }

    private fun setupRV() {
        compliments_rv.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        compliments_rv.layoutManager = mLayoutManager

        // Selection is single: a click clears selected and first on every item, then marks only
        // the clicked one and keeps it as selectedCompliment.
        complimentAdapter = ComplimentAdapter(this, object : ComplimentAdapter.ClickListener {
            override fun onRootClick(position: Int) {
                for (i in 0 until items.size) {
                    items[i].selected = false
                    items[i].first = false
                }
                items[position].selected = true
                selectedCompliment = items[position]
                complimentAdapter.setData(items)
            }
        })
        // The fetch result is not read here. The items arrive later through onGetData(JSONObject),
        // which refills the shared items list the adapter is given.
        setData()
        compliments_rv.adapter = complimentAdapter
        complimentAdapter.setData(items)
    }

    private fun setData() {
        loading_bar.visibility = View.VISIBLE
        networkController.getCompliments(sessionController.riderModel.secret_key,
                 Utils.getAuthToken(this))
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        // Shows the server message. Its OK button opens WhereToActivity because exit is true.
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, true)
    }

    @Subscribe
    fun onGetData(jsonObject: JSONObject) {
        loading_bar.visibility = View.GONE
        // Each entry must have id, title, description and image, or the getter throws. Parsed
        // models are appended to items.
        val jsonArray = jsonObject.getJSONArray("compliments")
        for (i in 0 until jsonArray.length()) {
            val model = ComplimentModel()
            val jObj = jsonArray.getJSONObject(i)
            model.id = jObj.getInt("id")
            model.title = jObj.getString("title")
            model.description = jObj.getString("description")
            model.image = jObj.getString("image")
            items.add(model)
        }
        complimentAdapter.setData(items)
    }

    @Subscribe
    fun onGetData(jsonArray: JSONArray) {
        loading_bar.visibility = View.GONE
        // Only the first element is shown, and its OK button ends the flow in WhereToActivity.
        val message = jsonArray.getString(0)
        infoDialog("", message, false, true)
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.currentActivity = this
        // Registration is paired with the unregister in onPause, so replies that arrive while the
        // screen is paused are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds a non-cancelable dialog from info_dialog_layout. Its views are filled after show()
     * because they belong to the inflated layout, which the dialog displays.
     */
    fun infoDialog(title: String, message: String, hideOk: Boolean, exit: Boolean) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setCancelable(false)
        val inflater = LayoutInflater.from(this)
        val infoDialogLayout = inflater.inflate(R.layout.info_dialog_layout, null)
        dialogBuilder.setView(infoDialogLayout)

        val alertDialog = dialogBuilder.create()
        alertDialog.show()

        // With an empty title the layout keeps its own title text.
        if (!title.isNullOrEmpty()) {
            infoDialogLayout.dialog_title.text = title
        }
        infoDialogLayout.info_tv.text = message
        val okBtn = infoDialogLayout.ok_btn

        if (hideOk) {
            okBtn.visibility = View.GONE
        }
        okBtn.setOnClickListener {
            alertDialog.dismiss()
            if (exit) {
                val intent = Intent(this, WhereToActivity::class.java)
                // These flags clear the whole task, so back from WhereToActivity does not return
                // to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }
    }
}
