/*
 * Collects a card holder name, number, CVC, expiry and country, then submits them over the
 * network. The "FLOW" intent extra picks one of two request paths. TERMS sends the card inside a
 * full profile update built from the "DATA" bundle, while ARRIVING, INVITE and PAYMENT send a
 * standalone add-card request. Replies come back as EventBus events, which the activity receives
 * only between onResume and onPause. A SignInResponse persists the token, rider and languages,
 * then navigates according to the same flow value.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.TaskStackBuilder
import android.view.View

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.listeners.DateListener
import com.pelvedor.swiftryde.models.AddCardResponse
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.SignInResponse
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.Constants
import com.pelvedor.swiftryde.utils.Utils

import kotlinx.android.synthetic.main.activity_card.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class CardActivity : BaseActivity() {
    private var maskFormat = "#### #### #### ####"
    /**
     * Empty until the date picker callback in init sets both expiry fields together, so checking
     * expMonth alone also covers expYear.
     */
    var expYear = ""
    var expMonth = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card)
        init()
    }

    private fun init() {
        Utils.backButtonAnimationLtR(back_iv, this)
        done_btn.setOnClickListener {
            val name = holder_name_et.text.toString().trim()
            // Spaces and dashes are stripped, so "4111 1111-1111 1111" becomes "4111111111111111".
            val cardNo = number_et.text.toString().trim().replace(" ", "").replace("-", "")
            val cvc = cvc_et.text.toString().trim()
            // A country spinner position of 0 counts as no selection and fails validation just
            // like an empty text field.
            if (name.isNotEmpty() && cardNo.isNotEmpty() && cvc.isNotEmpty() && expMonth.isNotEmpty() && country_s.selectedItemPosition != 0) {
                // The launching intent must carry extras with "FLOW", because !! throws if the
                // extras are absent. A value matching none of the four branches does nothing.
                val flow = intent.extras!!.getInt("FLOW")
                when {
                    flow == Constants.CARD_FLOW.TERMS.ordinal -> {
                        addCard(name, cardNo, cvc)
                    }
                    flow == Constants.CARD_FLOW.ARRIVING.ordinal -> {
                        addCreditCard(cardNo, name, cvc, expMonth, expYear)
                    }
                    flow == Constants.CARD_FLOW.INVITE.ordinal -> {
                        addCreditCard(cardNo, name, cvc, expMonth, expYear)
                    }
                    flow == Constants.CARD_FLOW.PAYMENT.ordinal -> {
                        addCreditCard(cardNo, name, cvc, expMonth, expYear)
                    }
                }
            } else {
                Utils.infoDialog(this, "", getString(R.string.all_fields_required), false, false)
            }
        }
        card_info_iv.setOnClickListener {
            Utils.infoDialog(this, "", "", false, false)
        }
        cvc_info_iv.setOnClickListener {
            Utils.infoDialog(this, "", "", false, false)
        }
        expire_tv.setOnClickListener {
            // The picker reports year and month as strings, which are stored for the later submit
            // rather than read back from expire_tv.
            Utils.datePickerDialog(this, expire_tv, false, object : DateListener {
                override fun onDatePick(year: String, month: String) {
                    expYear = year
                    expMonth = month
                }
            })
        }
        back_iv.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // The running animation is cleared before the reverse animation is started, and the
        // activity then finishes.
        back_iv.clearAnimation()
        Utils.backButtonAnimationRtL(back_iv, this)
        finish()
    }

    private fun addCreditCard(cardNo: String, name: String, cvc: String, expMonth: String, expYear: String) {
        val params = HashMap<String, String>()
        // The user id comes from the in-memory session rider, not from preferences as in addCard.
        // AddCardResponse is the expected reply type, which matches the OnAddCard subscriber.
        params["user_id"] = sessionController.riderModel.id.toString()
        params["card_no"] = cardNo
        params["holder_name"] = name
        params["card_cvv"] = cvc
        params["expiry_month"] = expMonth
        params["expiry_year"] = expYear
        networkController.initRequest(this, "addCreditCard", 1, params, AddCardResponse::class.java, true, loading_bar, true, false, true)
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        // The last argument is true only for a nonzero error code.
        Utils.infoDialog(this, "", model.message, false, model.code != 0)
    }

    @Subscribe
    fun OnAddCard(addCardResponse: AddCardResponse) {
        loading_bar.visibility = View.GONE
        // Only the server message is shown, and no session or database state changes on this path.
        Utils.infoDialog(this, "", addCardResponse.message, false, true)
    }

    @Subscribe
    fun onGetData(model: SignInResponse) {
        loading_bar.visibility = View.GONE
        // An empty token leaves any previously saved token in place.
        if (model.token != "") {
            MyPreference(this).saveString(getString(R.string.token), model.token)
        }
        val flow = intent.extras!!.getInt("FLOW")
        if (flow == Constants.CARD_FLOW.TERMS.ordinal) {
            Utils.infoDialog(this, getString(R.string.congrats), getString(R.string.card_added), true, false)
            // The database, the session and the saved user id are all updated from the same
            // riderModel, whose id must be non-null because of !!.
            AppDatabase.getDatabase(this).riderDao().insertOrReplaceUser(model.riderModel)
            sessionController.riderModel = model.riderModel
            MyPreference(this).saveIntegerLongPrefrence(getString(R.string.userId), model.riderModel.id!!)
            val mLanguageDao = AppDatabase.getDatabase(this).languageDao()
            // Every returned language is marked selected before it is inserted.
            for (i in 0 until model.languages.size) {
                model.languages[i].setSelected(true)
                mLanguageDao.insert(model.languages[i])
            }
            // FlashActivity starts after 2000 ms, leaving the congratulation dialog up for that
            // time. This activity is not finished on this path.
            Handler().postDelayed({ startActivity(Intent(this@CardActivity, FlashActivity::class.java)) }, 2000)
        } else if (flow == Constants.CARD_FLOW.ARRIVING.ordinal) {
            // ARRIVING persists nothing from the reply and just closes the screen.
            finish()
        } else if (flow == Constants.CARD_FLOW.INVITE.ordinal) {
            // Building a synthetic back stack means Back from InviteFamilyActivity leads to
            // InviteFamilyIntroActivity and then WhereToActivity.
            TaskStackBuilder.create(this)
                    .addNextIntent(Intent(this, WhereToActivity::class.java))
                    .addNextIntent(Intent(this, InviteFamilyIntroActivity::class.java))
                    .addNextIntent(Intent(this, InviteFamilyActivity::class.java))
                    .startActivities()
        } else if (flow == Constants.CARD_FLOW.PAYMENT.ordinal) {
            // PAYMENT persists the same data as TERMS but finishes at once instead of navigating
            // after a delay.
            Utils.infoDialog(this, getString(R.string.congrats), getString(R.string.card_added), true, false)
            AppDatabase.getDatabase(this).riderDao().insertOrReplaceUser(model.riderModel)
            sessionController.riderModel = model.riderModel
            MyPreference(this).saveIntegerLongPrefrence(getString(R.string.userId), model.riderModel.id!!)
            AppDatabase.getDatabase(this).languageDao().let { mLanguageDao ->
                for (i in 0 until model.languages.size) {
                    model.languages[i].setSelected(true)
                    mLanguageDao.insert(model.languages[i])
                }
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // Registration is paired with onPause. EventBus throws if a subscriber is registered
        // twice, so moving either call out of this pairing can break resumes.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    // Sends the card together with the sign-up profile data passed in the "DATA" bundle
    fun addCard(holder_name: String, number: String, cvc: String) {
        // The card is encoded as JSON and later sent as one string parameter, "credit_card". The
        // "add_card" flag is always "1" here.
        val cardObj = JSONObject()
        cardObj.put("holder_name", holder_name)
        cardObj.put("add_card", "1")
        cardObj.put("card_no", number)
        cardObj.put("card_cvv", cvc)
        cardObj.put("expiry_month", expMonth.trim())
        cardObj.put("expiry_year", expYear.trim())
        val bundle = intent.getBundleExtra("DATA")
        // The rider id is read from preferences, with 0 used when nothing is saved.
        val riderId = MyPreference(this).getLongPrefrence(getString(R.string.userId), 0L).toString()
        val firstname = bundle.getString("firstname")?.trim()
        val lastname = bundle.getString("lastname")?.trim()
        val countryId = bundle.getString("country_id")?.trim()
        val stateId = bundle.getString("state_id")?.trim()
        val cityId = bundle.getString("city_id")?.trim()
        // The mobile number comes from the session rider rather than from the bundle.
        val mobile = sessionController.riderModel.mobile?.trim()
        val email = bundle.getString("email")?.trim()
        val languages = bundle.getString("languages")?.trim()
        val gender = bundle.getString("gender")?.trim()
        val creditCard = cardObj.toString().trim()
        val password = bundle.getString("password")?.trim()
        val referralCode = bundle.getString("parent_referral_code")?.trim()
        val params = HashMap<String, String>()

        params["rider_id"] = riderId
        // Optional fields are added only when non-empty. Every field read from the bundle must
        // still be present, because each one is dereferenced with !! before it is checked or
        // added.
        if (firstname!!.isNotEmpty())
            params["firstname"] = firstname
        if (lastname!!.isNotEmpty())
            params["lastname"] = lastname
        params["country_id"] = countryId!!
        params["state_id"] = stateId!!
        params["city_id"] = cityId!!
        params["mobile"] = mobile!!
        if (email!!.isNotEmpty())
            params["email"] = email

        params["languages"] = languages!!
        params["gender"] = gender!!
        params["credit_card"] = creditCard
        if (password!!.isNotEmpty())
            params["password"] = password
        if (referralCode!!.isNotEmpty())
            params["parent_referral_code"] = referralCode
        // The reply type is SignInResponse, so success is handled by onGetData under the TERMS
        // branch.
        networkController.initRequest(this, "updateRiderProfile", 1, params, SignInResponse::class.java, true, loading_bar, true, false, true)
    }
}
