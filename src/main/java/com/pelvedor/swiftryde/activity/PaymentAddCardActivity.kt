/*
 * Card-entry screen. Inflating the layout in onCreate binds the synthetic view references, which
 * init then wires to click handlers. The next button trims five text fields and checks them in a
 * fixed order, flagging the first empty one or, when none is empty, showing a success dialog
 * through Utils. The back arrow and the system back key both end in onBackPressed.
 */
package com.pelvedor.swiftryde.activity

import android.os.Bundle

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.listeners.DateListener
import com.pelvedor.swiftryde.utils.Utils

import kotlinx.android.synthetic.main.activity_payment_add_card.*

class PaymentAddCardActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_add_card)
        // init must run after setContentView, because the synthetic view properties only resolve
        // once the layout is set.
        init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so AppController is given this screen again each time it returns
        // to the foreground.
        AppController.mInstance.setCurrentActivity(this)
    }

    private fun init() {
        Utils.backButtonAnimationLtR(back_iv, this)
        next_btn.setOnClickListener {
            val holder = holder_name_et.text.toString().trim()
            val number = number_et.text.toString().trim()
            val cvc = cvc_et.text.toString().trim()
            val country = country_et.text.toString().trim()
            val postcode = postcode_et.text.toString().trim()

            // The single dialog appears only when all five fields are empty. If any one is filled,
            // the chain marks just the first empty field: a filled holder with an empty number
            // flags number_et alone.
            if (holder.isEmpty() && number.isEmpty() && cvc.isEmpty() && country.isEmpty() && postcode.isEmpty())
                Utils.infoDialog(this, "",
                    getString(R.string.all_fields_required), false, false)
            else if (holder.isEmpty())
                holder_name_et.error = getString(R.string.required_field)
            else if (number.isEmpty())
                number_et.error = getString(R.string.required_field)
            else if (cvc.isEmpty())
                cvc_et.error = getString(R.string.required_field)
            else if (country.isEmpty())
                country_et.error = getString(R.string.required_field)
            else if (postcode.isEmpty())
                postcode_et.error = getString(R.string.required_field)
            else
                Utils.infoDialog(this, getString(R.string.congrats),
                    getString(R.string.card_added),false,false)
        }

        card_info_iv.setOnClickListener {
            Utils.infoDialog(this,"","",false,false)
        }
        cvc_info_iv.setOnClickListener {
            Utils.infoDialog(this,"","",false,false)
        }
        expire_tv.setOnClickListener {
            Utils.datePickerDialog(this, expire_tv,true,object : DateListener{
                override fun onDatePick(year: String, month: String) {
                }
            })
        }
        back_iv.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // The running animation is cleared before the reverse animation starts.
        back_iv.clearAnimation()
        Utils.backButtonAnimationRtL(back_iv, this)
        finish()
    }
}
