/*
 * Lists the payment methods allowed for the current card flow and handles the rider's choice. A
 * row either opens CardActivity with the caller's DATA bundle and FLOW value, or, in the terms
 * flow, sends a rider profile update built from that DATA bundle. The server's answer comes back
 * as an EventBus event, and this screen is subscribed only between onResume and onPause. onError
 * and onGetData hide the loading bar that the update call showed. onGetData then stores the rider
 * and languages for the terms flow, or rebuilds the back stack for the invite flow.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.TaskStackBuilder
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.PaymentOptionsAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.PaymentMethodsModel
import com.pelvedor.swiftryde.models.SignInResponse
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.Constants
import com.pelvedor.swiftryde.utils.SessionController
import com.pelvedor.swiftryde.utils.Utils

import kotlinx.android.synthetic.main.activity_payment_options.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PaymentOptionsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_options)
        init()
    }

    /**
     * Runs once per creation. The list built here is captured by the click callback, so the
     * adapter position indexes the same entries that were shown.
     */
    private fun init() {
        Utils.backButtonAnimationLtR(back_iv, this)

        payment_rv.layoutManager = LinearLayoutManager(this)
        val list = ArrayList<PaymentMethodsModel>()

        val CASH = PaymentMethodsModel()
        CASH.card_no = "Cash"
        CASH.icon = R.drawable.cash

        // The launching intent must carry extras, because calling getInt on absent extras throws.
        // A missing FLOW key reads as 0 and is compared against CARD_FLOW ordinals.
        val flow = intent.extras.getInt("FLOW")
        // Which rows appear depends on the flow. TERMS or ARRIVING gives [Cash, Credit/Debit
        // Card]. INVITE or PAYMENT gives only [Credit/Debit Card], so position 0 is the card
        // there.
        if (flow == Constants.CARD_FLOW.TERMS.ordinal) {
            CASH.show = true
            list.add(CASH)
        } else if (flow == Constants.CARD_FLOW.ARRIVING.ordinal) {
            CASH.show = true
            list.add(CASH)
        } else if (flow == Constants.CARD_FLOW.INVITE.ordinal) {
            // The show flag is cleared here, but Cash is not added to the list, so no Cash row is
            // displayed for INVITE.
            CASH.show = false
        }

        val creditDebit = PaymentMethodsModel()
        creditDebit.card_no = "Credit/Debit Card"
        creditDebit.icon = R.drawable.credit_debit
        // Type 1 marks the card row. Its show flag is not set here, so whether a click takes the
        // CardActivity branch depends on the model's default for show.
        creditDebit.type = 1
        list.add(creditDebit)

        payment_rv.adapter = PaymentOptionsAdapter(this, list, object : PaymentOptionsAdapter.onItemClick {
            override fun onClickLong(position: Int) {
            }

            override fun onClick(position: Int) {
                var intent : Intent? = null
                intent = Intent(this@PaymentOptionsActivity,CardActivity::class.java)


                // This branch covers rows whose type is 0. The Cash row leaves type at the model's
                // default. Only TERMS does any work here; the other flows fall through silently.
                if (list[position].type == 0) {
                    val flow = this@PaymentOptionsActivity.intent.extras.getInt("FLOW")
                    when(flow){
                        Constants.CARD_FLOW.TERMS.ordinal -> {
                            val bundle = this@PaymentOptionsActivity.intent.getBundleExtra("DATA")
                            // The loading bar stays visible until onError or onGetData receives
                            // the reply to updateRiderProfile.
                            loading_bar.visibility = View.VISIBLE

                            // The user id comes from preferences and becomes "0" if none was
                            // saved. The two empty-string arguments are sent as they stand. Every
                            // other field is read from the DATA bundle passed in by the caller.
                            networkController.updateRiderProfile(
                                sessionController.riderModel.secret_key,
                                MyPreference(applicationContext).getLongPrefrence(getString(R.string.userId), 0L).toString(),
                                bundle.getString("firstname"),
                                bundle.getString("lastname"),
                                bundle.getString("country_id"),
                                bundle.getString("state_id"),
                                bundle.getString("city_id"),
                                SessionController.getInstance().riderModel.mobile,
                                bundle.getString("email"), "", bundle.getString("languages"),
                                bundle.getString("gender"), "",
                                bundle.getString("password"), Utils.getAuthToken(this@PaymentOptionsActivity),
                                bundle.getString("parent_referral_code")
                            )
                        }
                        Constants.CARD_FLOW.ARRIVING.ordinal -> {

                        }

                        Constants.CARD_FLOW.INVITE.ordinal -> {

                        }
                        Constants.CARD_FLOW.PAYMENT.ordinal -> {

                        }
                    }
                } else {
                    // The row opens CardActivity only when it is both a card row (type 1) and
                    // flagged to show. It forwards only DATA and FLOW, not every extra.
                    if (list[position].show && list[position].type == 1){
                        intent!!.putExtra("DATA", this@PaymentOptionsActivity.intent.getBundleExtra("DATA"))
                        val flow = this@PaymentOptionsActivity.intent.extras.getInt("FLOW")
                        intent!!.putExtra("FLOW",flow)
                        // finish() runs before startActivity, so this screen leaves the back stack
                        // and pressing back in CardActivity does not return here.
                        finish()
                        startActivity(intent)
                    }else{
                        intent!!.putExtras(this@PaymentOptionsActivity.intent)
                        val flow = this@PaymentOptionsActivity.intent.extras.getInt("FLOW")
                        // For TERMS, this sends the same profile update as the type-0 branch. The
                        // other flows do nothing.
                        when(flow){
                            Constants.CARD_FLOW.TERMS.ordinal -> {
                                val bundle = this@PaymentOptionsActivity.intent.getBundleExtra("DATA")
                                loading_bar.visibility = View.VISIBLE

                                networkController.updateRiderProfile(
                                    sessionController.riderModel.secret_key,
                                    MyPreference(applicationContext).getLongPrefrence(getString(R.string.userId), 0L).toString(),
                                    bundle.getString("firstname"),
                                    bundle.getString("lastname"),
                                    bundle.getString("country_id"),
                                    bundle.getString("state_id"),
                                    bundle.getString("city_id"),
                                    SessionController.getInstance().riderModel.mobile,
                                    bundle.getString("email"), "", bundle.getString("languages"),
                                    bundle.getString("gender"), "",
                                    bundle.getString("password"), Utils.getAuthToken(this@PaymentOptionsActivity),
                                    bundle.getString("parent_referral_code")
                                )
                            }
                            Constants.CARD_FLOW.ARRIVING.ordinal -> {

                            }

                            Constants.CARD_FLOW.INVITE.ordinal -> {

                            }
                            Constants.CARD_FLOW.PAYMENT.ordinal -> {

                            }
                        }

                    }
                }
            }
        })

        back_iv.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * super is not called. finish() closes the screen after starting the right-to-left back
     * animation. Clearing the old animation first lets the new one take effect.
     */
    override fun onBackPressed() {
        back_iv.clearAnimation()
        Utils.backButtonAnimationRtL(back_iv, this)
        finish()
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // Registration happens in onResume and is undone in onPause, so onError and onGetData only
        // run while this screen is in the foreground. The two calls must stay paired, or a second
        // register would fail.
        val eventBus = EventBus.getDefault()
        eventBus.register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        // Both cases show the server message. Only the last dialog flag differs: it is false for
        // code 0 and true for any other code.
        if (model.code == 0)
            Utils.infoDialog(this, "", model.message, false, false)
        else
            Utils.infoDialog(this, "", model.message, false, true)
    }

    @Subscribe
    fun onGetData(model: SignInResponse) {
        loading_bar.visibility = View.GONE
        // FLOW is read again because the same response type is handled differently per flow.
        // ARRIVING and PAYMENT responses only hide the loading bar.
        val flow = intent.extras.getInt("FLOW")
        if (flow == Constants.CARD_FLOW.TERMS.ordinal) {
            AppDatabase.getDatabase(this).riderDao().insertOrReplaceUser(model.riderModel)
            sessionController.riderModel = model.riderModel
            // The !! throws if the response has no rider id. The id saved here is the one later
            // read as the userId preference.
            MyPreference(this).saveIntegerLongPrefrence(getString(R.string.userId), model.riderModel.id!!)
            val languageDao = AppDatabase.getDatabase(this).languageDao()
            for (i in model.languages.indices) {
                // Every returned language is marked selected before it is inserted, so all of them
                // count as chosen.
                model.languages[i].selected = true
                languageDao.insert(model.languages[i])
            }
            // FlashActivity starts 2000 ms later. This activity is not finished, so it stays
            // beneath FlashActivity on the stack.
            Handler().postDelayed({
                startActivity(Intent(this@PaymentOptionsActivity, FlashActivity::class.java))
            }, 2000)
        } else if (flow == Constants.CARD_FLOW.ARRIVING.ordinal) {

        } else if (flow == Constants.CARD_FLOW.INVITE.ordinal) {
            // The new task stack places WhereToActivity below InviteFamilyIntroActivity, so
            // pressing back from the invite intro leads to WhereToActivity rather than this
            // screen.
            TaskStackBuilder.create(this)
                .addNextIntent(
                    Intent(
                        this,
                        WhereToActivity::class.java
                    )
                )
                .addNextIntent(
                    Intent(
                        this,
                        InviteFamilyIntroActivity::class.java
                    )
                )
                .startActivities()
        }
    }
}
