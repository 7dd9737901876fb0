/*
 * Lets a rider enter a promotion code and submit it to the server, then shows the server's reply
 * in a dialog. The add button checks that the field is not empty and sends a POST request through
 * networkController. The reply comes back as an EventBus event, handled by onError or onGetData.
 * Those handlers only receive events while the screen is resumed, because it registers in onResume
 * and unregisters in onPause.
 */
package com.pelvedor.swiftryde.activity

import android.os.Bundle
import android.view.View

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.AvailPromotionResponse
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.utils.Utils

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_add_promo.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class AddPromoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_promo)
        init()

    }

    private fun init() {
        Utils.backButtonAnimationLtR(back_iv, this)
        add_btn.setOnClickListener({
            // An empty field gets a required-field dialog instead of a request; text made only of
            // spaces still passes this check.
            if (code_et.text.toString().length == 0) {
                Utils.infoDialog(this, "", getString(R.string.required_field), false, false)
            } else {
                availPromotion(code_et.text.toString())

            }
        })
        back_iv.setOnClickListener({ onBackPressed() })
    }

    private fun availPromotion(promotion_id: String) {

        val params = HashMap<String, String>()
        params.put("rider_id", sessionController.getRiderModel().getId().toString())
        params.put("promotion_code", promotion_id)
        // request method 1 (POST)
        networkController.initRequest(this, "availPromotion", 1, params, AvailPromotionResponse::class.java, true, loading_bar, true, false, true)
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        // Hides the loading bar passed to the request before showing the error message.
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, false)
    }


    @Subscribe
    fun onGetData(response: AvailPromotionResponse) {
        loading_bar.visibility = View.GONE

        Utils.infoDialog(this, "", response.message, false, true)


    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // Paired with unregister in onPause, so replies arriving while the screen is paused are
        // not delivered here.
        EventBus.getDefault().register(this)

    }


    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)

    }

    override fun onBackPressed() {
        // Stops any running animation on the back arrow before starting the reverse one and
        // finishing.
        back_iv.clearAnimation()
        Utils.backButtonAnimationRtL(back_iv, this)
        finish()
    }

}
