/*
 * Shows the terms-and-privacy step of rider registration and submits the profile once the rider
 * agrees. The agree checkbox is restored from the session's register model and written back on
 * leaving, so the choice survives going back and returning. Next sends a profile update built from
 * the "DATA" bundle and the session rider. The reply arrives as EventBus events, which this
 * activity receives only between onResume and onPause. On success it stores the rider and
 * languages, then opens FlashActivity.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.RegisterModel
import com.pelvedor.swiftryde.models.SignInResponse
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.SessionController
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_terms.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TermsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        init()
    }

    private fun init() {
        agree_cb.isChecked = sessionController.registerModel.isTermsRead
        Utils.backButtonAnimationLtR(back_iv, this)

        terms_tv.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        privacy_tv.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        terms_tv.setOnClickListener {
            // The session language becomes a path segment, so "en" yields a URL ending in
            // /en/terms-conditions.
            val url = "https://rideapp.example/" + sessionController.language + "/terms-conditions"
            val i = Intent(this@TermsActivity, WebActivity::class.java)
            i.putExtra("URL", url)
            startActivity(i)
        }


        privacy_tv.setOnClickListener {
            val url = "https://rideapp.example/" + sessionController.language + "/privacy-policy"
            val i = Intent(this@TermsActivity, WebActivity::class.java)
            i.putExtra("URL", url)
            startActivity(i)
        }


        next_iv.setOnClickListener {
            // The request is sent only when the box is ticked; otherwise a non-cancelable info
            // dialog asks the rider to agree.
            if (!agree_cb.isChecked) {
                Utils.infoDialog(this, "", getString(R.string.agree_conditions_msg), false, false)
            } else {

                val bundle = intent.getBundleExtra("DATA")
                // The loading bar stays visible until onError or onGetData hides it.
                loading_bar.visibility = View.VISIBLE
                // The user id comes from preferences with 0 as default, and the mobile number
                // comes from the session rider rather than the bundle; the other profile fields
                // are read by key from the "DATA" bundle.
                networkController.updateRiderProfile(sessionController.riderModel.secret_key, MyPreference(this@TermsActivity.applicationContext).getLongPrefrence(getString(R.string.userId), 0).toString(),
                        bundle.getString("firstname"), bundle.getString("lastname"), bundle.getString("country_id"), bundle.getString("state_id"), bundle.getString("city_id"), SessionController.getInstance().riderModel.mobile, bundle.getString("email"), "",
                        bundle.getString("languages"), bundle.getString("gender")
                        , "", bundle.getString("password"), Utils.getAuthToken(this), bundle.getString("parent_referral_code"))
            }

        }


        back_iv.setOnClickListener { onBackPressed() }

    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // Registering here and unregistering in onPause means replies that arrive while the screen
        // is paused are not handled by this activity.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)

    }

    @Subscribe
    fun onError(model: ErrorModel) {

        loading_bar!!.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, false)

    }

    @Subscribe
    fun onGetData(model: SignInResponse) {

        loading_bar!!.visibility = View.GONE
        AppDatabase.getDatabase(this).riderDao().insertOrReplaceUser(model.riderModel)
        sessionController.riderModel = model.riderModel
        // Replacing the register model with a fresh one clears the registration data after
        // success.
        sessionController.registerModel = RegisterModel()
        MyPreference(this).saveIntegerLongPrefrence(getString(R.string.userId), model.riderModel.id!!)
        val languageDao = AppDatabase.getDatabase(this).languageDao()
        // Each returned language is marked selected before it is inserted.
        for (i in 0 until model.languages.size) {
            model.languages[i].isSelected = true
            languageDao.insert(model.languages[i])
        }
        startActivity(Intent(this, FlashActivity::class.java))

        // Finishing removes this screen so back does not return to it.
        finish()
    }

    override fun onBackPressed() {

        // The checkbox state is saved before finishing so init can restore it next time.
        sessionController.registerModel.isTermsRead = agree_cb.isChecked
        back_iv.clearAnimation()
        Utils.backButtonAnimationRtL(back_iv, this)
        finish()
    }
}
