/*
 * Verifies a mobile number by comparing the typed code with the expected pin locally, then sends
 * an "activateRider" request carrying the rider id, number, code and any social network fields.
 * Replies arrive through EventBus: a SignInResponse saves the rider id and opens
 * GetAddressActivity, a ResendCodeResponse swaps in a new pin and restarts the countdown, and an
 * ErrorModel with code 0 shows a dialog. A bottom sheet offers resend, web sign-up and cancel,
 * with temp_view as a dimming overlay. Events are handled only between onResume and onPause.
 */
package com.pelvedor.swiftryde.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.ResendCodeResponse
import com.pelvedor.swiftryde.models.SignInResponse
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.Utils

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_code_digits.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

public class CodeDigitsActivity : BaseActivity() {

    /**
     * Rebuilt by every initTimer call, so onDestroy cancels only the latest instance.
     */
    private lateinit var mCountDownTimer: CountDownTimer
    /**
     * False while the countdown runs and true once it finishes, which decides whether the resend
     * button sends a request.
     */
    var resend = true
    lateinit var sheetBehavior: BottomSheetBehavior<*>
    private var social_network_id: String = ""
    private var social_network_type: String = ""
    private var number: String = ""
    /**
     * Expected code, first from the intent and then from each resend response.
     */
    private var pin: String = ""
    private var code: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_digits)

        // Fields must be filled before initUI wires handlers that read them. The timer starts at
        // once, so resend stays blocked for the first two minutes.
        getdataFromIntent()
        initUI()
        initTimer()

    }


    private fun getdataFromIntent() {
        social_network_id = intent.getStringExtra("social_network_id")
        social_network_type = intent.getStringExtra("social_network_type")
        number = intent.getStringExtra("number")
        pin = intent.getStringExtra("pin")
    }

    private fun initUI() {
        // Any collapse, including a user drag, calls closeSheet so the overlay never stays dimmed
        // over a closed sheet.
        sheetBehavior = BottomSheetBehavior.from(bottom_layout);
        Utils.backButtonAnimationLtR(back_iv, this)

        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    closeSheet()
                }
            }


            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
        // Appends the number to whatever label text the layout already holds.
        number_tv.setText(number_tv.text.toString() + " " + intent.getStringExtra("number"))
        click_here_ll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                // The clickable, semi-opaque overlay covers the screen behind the expanded sheet.
                temp_view.isClickable = true
                temp_view.alpha = 0.7f

            }
        })
        next_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both sides are trimmed, so " 1234 " matches a pin of "1234". Empty input shows
                // enter_pin, any mismatch shows incorrect_pin, and only an exact match sends the
                // request.
                code = code_et.text.toString().trim()
                val expectedPin = pin.trim()

                if (code.length == 0) {
                    code_et.setError(getString(R.string.enter_pin))
                } else if (code.contentEquals(expectedPin) == false) {
                    code_et.setError(getString(R.string.incorrect_pin))
                } else {
                    // rider_id is always sent, while the other fields are added only when
                    // non-empty.
                    val map = HashMap<String, String>()
                    map.put("rider_id", sessionController.riderModel.id.toString())
                    if (number.length > 0) {
                        map.put("mobile", number)
                    }
                    if (code.length > 0) {
                        map.put("mobile_verification_code", code)
                    }
                    if (social_network_id.length > 0) {
                        map.put("social_network_id", social_network_id)
                    }
                    if (social_network_type.length > 0) {
                        map.put("social_network_type", social_network_type)
                    }

                    // The SignInResponse class given here matches the parameter type of onGetData
                    // below.
                    networkController.initRequest(
                            this@CodeDigitsActivity, "activateRider",
                            1, map, SignInResponse::class.java, true,
                            loading_bar, true, false, true)
                }
            }
        })
        back_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeSheet()
                onBackPressed()
            }
        })
        resend_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // While the countdown runs only a toast appears, and the sheet closes in either
                // case.
                if (resend) {

                    val map = HashMap<String, String>()
                    if (number.length > 0) {
                        map.put("mobile", number)
                    }
                    networkController.initRequest(
                            this@CodeDigitsActivity, "resendMobileVerification",
                            1, map, ResendCodeResponse::class.java, true,
                            loading_bar, true, false, true)
                } else {
                    Toast.makeText(applicationContext, getString(R.string.please_wait), Toast.LENGTH_SHORT).show()
                }
                closeSheet()
            }
        })
        sign_up_web_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The page path includes the session's current language.
                val url = "https://webapp.example/" + sessionController.language + "/rider-overview"
                val webIntent = Intent(this@CodeDigitsActivity, WebActivity::class.java)
                webIntent.putExtra("URL", url)
                startActivity(webIntent)
                closeSheet()
            }

        })
        cancel_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                closeSheet()
            }
        })


    }

    private fun closeSheet() {
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        temp_view.isClickable = false
        temp_view.alpha = 0.0f
    }

    /**
     * With the sheet expanded, a back press only collapses it, and a second press plays the
     * animation and finishes.
     */
    override fun onBackPressed() {
        if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            closeSheet()
            return
        }
        back_iv.clearAnimation()
        Utils.backButtonAnimationRtL(back_iv, this)
        finish()
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        // Only code 0 shows a dialog, and other codes just hide the loading bar.
        when (model.code) {
            0 -> {
                Utils.infoDialog(this, "", model.message, false, false)
            }
        }
    }

    @Subscribe
    fun OnResend(resendCodeResponse: ResendCodeResponse) {
        // Replacing the pin means any earlier code no longer passes the check in next_iv.
        pin = resendCodeResponse.mobile_verification_code
        Utils.infoDialog(this, "", getString(R.string.mobile_verification_code_sent), false, false)
        initTimer()
        mCountDownTimer.start()
    }

    private fun initTimer() {
        // Cleared before the first tick so that resend is blocked with no gap.
        resend = false
        // Counts down 120000 ms in 1000 ms ticks.
        mCountDownTimer = object : CountDownTimer(120000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                resend = false
                // Seconds are the total seconds minus whole minutes. For 95000 ms that is 95 - 60
                // = 35, shown as "( 01:35 )".
                remain_tv.text = String.format("( %02d:%02d )",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))

            }

            override fun onFinish() {
                resend = true
                remain_tv.text = ""

            }
        }
        mCountDownTimer.start()
    }

    @Subscribe
    fun onGetData(model: SignInResponse) {
        loading_bar.visibility = View.GONE
        // Throws if the response carries no rider id, and only after the id is saved does
        // navigation happen.
        MyPreference(this).saveIntegerLongPrefrence(getString(R.string.userId), model.riderModel.id!!)
        val intent = Intent(this, GetAddressActivity::class.java)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // Paired with the unregister in onPause, so events posted while the activity is paused do
        // not reach it.
        EventBus.getDefault().register(this)


    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)


    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from writing to remain_tv after the views are gone.
        mCountDownTimer.cancel()
    }


}
