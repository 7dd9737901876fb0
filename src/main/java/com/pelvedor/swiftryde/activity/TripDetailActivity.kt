/*
 * Shows one past trip: the header is filled at once from the YourTripModel passed in the "DATA"
 * intent extra, and a fare-detail request is sent whose result comes back over EventBus rather
 * than as a return value. A sticky TripFareDetailResponse goes to onGetData, which fills the help
 * list and the receipt, while an ErrorModel hides the loader and shows a dialog. The activity is
 * registered with EventBus only between onResume and onPause, so a response posted while it is
 * paused waits as a sticky event and is delivered on the next register. Two tab labels switch
 * between the help list and the receipt panel.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.HelpTripAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.TripFareDetailResponse
import com.pelvedor.swiftryde.models.YourTripModel
import com.pelvedor.swiftryde.utils.Utils
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TripDetailActivity : BaseActivity() {
    private lateinit var helpTripAdapter: HelpTripAdapter
    private lateinit var yourTripModel: YourTripModel
    private lateinit var mLinearManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_detail)
        // The !! throws if the "DATA" extra is missing, and this has to run before initUI, which
        // reads yourTripModel throughout.
        yourTripModel = intent?.getParcelableExtra<YourTripModel>("DATA")!!
        initUI()
        setupToolbar()
        val rlLoading = findViewById(R.id.loading_bar) as RelativeLayout
        rlLoading.visibility = View.VISIBLE
        // Registration happens later in onResume, and a sticky subscriber receives any pending
        // sticky event when it registers, so a response left over from an earlier trip would
        // otherwise fill this screen with the wrong fares.
        EventBus.getDefault().removeStickyEvent(TripFareDetailResponse::class.java)
        // The call returns nothing that is used here, and the loader shown above stays visible
        // until onGetData or onError hides it.
        networkController.getTripFareDetails(sessionController.riderModel.id.toString(), yourTripModel.trip_id.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(this@TripDetailActivity))

    }

    /**
     * Back defers to onBackPressed, which plays its animation. The two tabs are mutually
     * exclusive: the chosen label turns colorPrimary and its panel becomes visible, while the
     * other label turns black and its panel is set to GONE.
     */
    private fun setupToolbar() {
        (findViewById(R.id.back_iv) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })

        (findViewById(R.id.help_tv) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (findViewById(R.id.help_tv) as TextView).setTextColor(ContextCompat.getColor(this@TripDetailActivity, R.color.colorPrimary))
                (findViewById(R.id.help_rv) as RecyclerView).visibility = View.VISIBLE
                (findViewById(R.id.receipt_tv) as TextView).setTextColor(ContextCompat.getColor(this@TripDetailActivity, R.color.black))
                (findViewById(R.id.receipt_ll) as LinearLayout).visibility = View.GONE


            }

        })
        (findViewById(R.id.receipt_tv) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                (findViewById(R.id.help_tv) as TextView).setTextColor(ContextCompat.getColor(this@TripDetailActivity, R.color.black))
                (findViewById(R.id.help_rv) as RecyclerView).visibility = View.GONE
                (findViewById(R.id.receipt_tv) as TextView).setTextColor(ContextCompat.getColor(this@TripDetailActivity, R.color.colorPrimary))
                (findViewById(R.id.receipt_ll) as LinearLayout).visibility = View.VISIBLE

            }

        })
    }

    private fun setupHelpRV(tripFareDetailResponse: TripFareDetailResponse) {
        val helpModels = tripFareDetailResponse.help
        mLinearManager = LinearLayoutManager(this@TripDetailActivity, LinearLayoutManager.VERTICAL, false)
        (findViewById(R.id.help_rv) as RecyclerView).layoutManager = mLinearManager
        (findViewById(R.id.help_rv) as RecyclerView).addItemDecoration(DividerItemDecoration(this@TripDetailActivity, DividerItemDecoration.VERTICAL))
        helpTripAdapter = HelpTripAdapter(this@TripDetailActivity, helpModels, object : HelpTripAdapter.ClickListener {
            override fun onRootClick(pos: Int) {
                // pos indexes the same helpModels list handed to the adapter, so each row opens
                // WebActivity with that row's help_url.
                startActivity(Intent(this@TripDetailActivity, WebActivity::class.java).putExtra("URL", helpModels[pos].help_url))

            }

        })
        (findViewById(R.id.help_rv) as RecyclerView).adapter = helpTripAdapter
        helpTripAdapter.notifyDataSetChanged()
    }

    /**
     * Uses only the intent model, so the header shows before the network reply arrives. Glide
     * shows the placeholder drawables until the route image and avatar load.
     */
    private fun initUI() {
        Glide.with(this@TripDetailActivity).load(yourTripModel.route_image).placeholder(R.drawable.row_map_image1).into(findViewById(R.id.map_iv) as ImageView)
        Glide.with(this@TripDetailActivity).load(yourTripModel.avatar).placeholder(R.drawable.driver).into(findViewById(R.id.avatar_iv) as CircleImageView)
        (findViewById(R.id.name_tv) as TextView).text = yourTripModel.driver_name
        (findViewById(R.id.address_tv) as TextView).text = yourTripModel.destination_title
        (findViewById(R.id.time_tv) as TextView).text = yourTripModel.trip_date_time
        (findViewById(R.id.price_tv) as TextView).text = "${yourTripModel.currency} ${yourTripModel.fare}"
        // card_no_tv is hidden for a null, empty or "0" card number and shows the value otherwise,
        // so "0" gives GONE and "4242" is shown as-is.
        if (!yourTripModel.card_number.isNullOrEmpty() && yourTripModel.card_number != null) {
            if (!yourTripModel.card_number.equals("0")) {

                (findViewById(R.id.card_no_tv) as TextView).text = yourTripModel.card_number
            } else {
                (findViewById(R.id.card_no_tv) as TextView).visibility = View.GONE

            }

        } else {
            (findViewById(R.id.card_no_tv) as TextView).visibility = View.GONE

        }

        // Trip status: 0 pending, 1 accepted, 2 rejected, 3 completed, 4 cancelled
        when (yourTripModel.trip_status) {
            // A trip_status outside 0 to 4 matches no branch, so status_tv keeps the text and
            // colour set in the layout.
            0 -> {
                (findViewById(R.id.status_tv) as TextView).text = getString(R.string.pending)
                (findViewById(R.id.status_tv) as TextView).setTextColor(ContextCompat.getColor(this, R.color.orange))
            }

            1 -> {
                (findViewById(R.id.status_tv) as TextView).text = getString(R.string.accepted)
                (findViewById(R.id.status_tv) as TextView).setTextColor(ContextCompat.getColor(this, R.color.green_color))
            }


            2 -> {
                (findViewById(R.id.status_tv) as TextView).text = getString(R.string.rejected)
                (findViewById(R.id.status_tv) as TextView).setTextColor(ContextCompat.getColor(this, R.color.red_dark))
            }

            3 -> {
                (findViewById(R.id.status_tv) as TextView).text = getString(R.string.completed)
                (findViewById(R.id.status_tv) as TextView).setTextColor(ContextCompat.getColor(this, R.color.green_color))
            }

            4 -> {
                (findViewById(R.id.status_tv) as TextView).text = getString(R.string.cancelled)
                (findViewById(R.id.status_tv) as TextView).setTextColor(ContextCompat.getColor(this, R.color.red_dark))
            }
        }


        // Payment method 0 is cash, anything else is card
        if (yourTripModel.payment_method != 0) {

            (findViewById(R.id.method_iv) as ImageView).setImageResource(R.drawable.credit_debit)

            (findViewById(R.id.price_type_tv) as TextView).text = getString(R.string.credit_debit)
        } else {
            (findViewById(R.id.method_iv) as ImageView).setImageResource(R.drawable.cash)
            (findViewById(R.id.price_type_tv) as TextView).text = getString(R.string.cash)

        }


    }

    /**
     * The current activity is recorded in AppController and the back arrow plays its entry
     * animation each time the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        Utils.backButtonAnimationLtR(findViewById(R.id.back_iv) as ImageView, this)

        // A sticky TripFareDetailResponse already posted is delivered to onGetData during this
        // call.
        EventBus.getDefault().register(this@TripDetailActivity)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the register in onResume; EventBus throws if an already registered subscriber
        // registers again, so skipping this would break the next resume.
        EventBus.getDefault().unregister(this)
    }


    /**
     * As a non-sticky subscriber it only receives errors while the activity is resumed, and the
     * dialog gets an empty title with the server message.
     */
    @Subscribe
    fun onError(model: ErrorModel) {
        val rlLoading = findViewById(R.id.loading_bar) as RelativeLayout
        rlLoading.visibility = View.GONE
        Utils.infoDialog(this@TripDetailActivity, "", model.message, false, false)
    }


    @Subscribe(sticky = true)
    fun onGetData(tripFareDetailResponse: TripFareDetailResponse) {
        // Removing the event once it is handled keeps the next onResume register from delivering
        // it again and rebuilding the list and receipt.
        EventBus.getDefault().removeStickyEvent(tripFareDetailResponse)
        val rlLoading = findViewById(R.id.loading_bar) as RelativeLayout
        rlLoading.visibility = View.GONE

        // The list and the receipt are both filled before the tab state below selects help as the
        // default view.
        setupHelpRV(tripFareDetailResponse)
        setReceipts(tripFareDetailResponse)
        (findViewById(R.id.help_tv) as TextView).setTextColor(ContextCompat.getColor(this@TripDetailActivity, R.color.colorPrimary))
        (findViewById(R.id.help_rv) as RecyclerView).visibility = View.VISIBLE
        (findViewById(R.id.receipt_tv) as TextView).setTextColor(ContextCompat.getColor(this@TripDetailActivity, R.color.black))
        (findViewById(R.id.receipt_ll) as LinearLayout).visibility = View.GONE


    }

    /**
     * Every money field gets the fare currency as a prefix. Most use a space, so currency "CAD"
     * with base_fare "5.00" shows "CAD 5.00", but the per-minute and per-km rates are joined
     * without one, giving "CAD0.5". Distance gets " KM" and time gets " MIN(s)" as suffixes.
     */
    private fun setReceipts(tripFareDetailResponse: TripFareDetailResponse) {
        val fareDetail = tripFareDetailResponse.fare_details
        (findViewById(R.id.base_fare_tv) as TextView).text = fareDetail.currency + " " + fareDetail.base_fare
        (findViewById(R.id.distance_tv) as TextView).text = fareDetail.distance.toString() + " KM"
        (findViewById(R.id.receipt_time_tv) as TextView).text = fareDetail.time + " MIN(s)"
        (findViewById(R.id.price_min_tv) as TextView).text = fareDetail.currency + "" + fareDetail.price_per_min.toString()
        (findViewById(R.id.price_km_tv) as TextView).text = fareDetail.currency + "" + fareDetail.price_per_km.toString()
        (findViewById(R.id.min_fare_tv) as TextView).text = fareDetail.currency + " " + fareDetail.minimum_fare
        (findViewById(R.id.promotion_tv) as TextView).text = fareDetail.currency + " " + fareDetail.promotion_discount
        (findViewById(R.id.service_fees_tv) as TextView).text = fareDetail.currency + " " + fareDetail.service_fee
        (findViewById(R.id.total_tv) as TextView).text = fareDetail.currency + " " + fareDetail.total
        (findViewById(R.id.cash_tv) as TextView).text = fareDetail.currency + " " + fareDetail.cash
        (findViewById(R.id.subtotal_tv) as TextView).text = fareDetail.currency + " " + fareDetail.subtotal
        (findViewById(R.id.hst_tax_tv) as TextView).text = fareDetail.currency + " " + fareDetail.hst_tax
        (findViewById(R.id.hst_tax_title_tv) as TextView).text = fareDetail.hst_title

        // Follows the same rule as the header in initUI, where 0 means cash and any other value
        // means card, so the receipt icon matches the header icon.
        if (yourTripModel.payment_method != 0) {
            (findViewById(R.id.receipt_method_iv) as ImageView).setImageResource(R.drawable.credit_debit)
        } else {


            (findViewById(R.id.receipt_method_iv) as ImageView).setImageResource(R.drawable.cash)
        }


    }


    /**
     * The back animation is restarted from a clean state before finish; super is not called, so
     * finish is the only way this screen closes.
     */
    override fun onBackPressed() {
        (findViewById(R.id.back_iv) as ImageView).clearAnimation()
        Utils.backButtonAnimationRtL(findViewById(R.id.back_iv) as ImageView, this)
        finish()
    }
}
