/*
 * Collects a phone number and a country dial code, then logs the rider in through
 * networkController.riderLogin, passing along any social network id and type it was given. The
 * reply arrives through EventBus. onGetData saves the token in preferences and the rider in the
 * session. It then sends a number with is_registered 0 to CodeDigitsActivity for verification, and
 * any other number to PasswordActivity. The chosen Country is inserted into Room before the
 * request is sent.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.Country
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.SignInResponse
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_mobile.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MobileActivity : BaseActivity() {

    /**
     * Loaded in init; spinner position i maps to countries[i] because names is built in the same
     * order.
     */
    private var countries: List<Country> = ArrayList()
    /**
     * Empty when the intent has no social extras; riderLogin then receives empty strings for both.
     */
    private var social_network_id = ""
    private var social_network_type = ""
    private var number = ""
    private var phonecode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile)
        social_network_id = intent.getStringExtra("social_network_id") ?: ""
        social_network_type = intent.getStringExtra("social_network_type") ?: ""
        number_et.setText(intent.getStringExtra("number") ?: "")
        init()
    }

    private fun init() {
        setupToolbar()

        countries = Utils.getCountryList(this)
        val names = ArrayList<String>()
        for (country in countries) {
            // Each label is the country name followed by its dial code in parentheses.
            names.add(country.name + " (" + country.dial_code + ")")
        }
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        code_s.adapter = adapter
        // the same default country IntroActivity shows
        code_s.setSelection(1)

        next_btn.setOnClickListener {
            number = number_et.text.toString().trim()
            if (number.isEmpty()) {
                Utils.infoDialog(this, "", getString(R.string.mobile_enter_number), false, false)
            } else {
                // A Country whose dial_code is null gives an empty phonecode.
                phonecode = countries[code_s.selectedItemPosition].dial_code ?: ""
                // Written before the reply arrives, so the country is stored even when the login
                // fails.
                AppDatabase.getDatabase(this).countryDao().insert(countries[code_s.selectedItemPosition])
                loading_bar.visibility = View.VISIBLE
                networkController.riderLogin(number, "", social_network_id, social_network_type, phonecode)
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.mobile_title)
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
    fun onGetData(model: SignInResponse) {
        loading_bar.visibility = View.GONE
        // The token and rider are saved before the branch, so both screens find them.
        MyPreference(this).saveString(getString(R.string.token), model.token)
        sessionController.riderModel = model.riderModel

        // A null is_registered takes the else branch, the same as a registered number. Only an
        // explicit 0 leads to code verification.
        if (model.is_registered != null && model.is_registered == 0) {
            // a new number: verify the code it was sent
            val intent = Intent(this, CodeDigitsActivity::class.java)
            intent.putExtra("social_network_id", social_network_id)
            intent.putExtra("social_network_type", social_network_type)
            // The dial code and number are joined here; for example "+1" and "5550100" give
            // "+15550100". PasswordActivity below receives the two separately.
            intent.putExtra("number", phonecode + number)
            // The verification code from the reply, or an empty string if it is null.
            intent.putExtra("pin", model.riderModel.mobile_verification_code ?: "")
            startActivity(intent)
        } else {
            val intent = Intent(this, PasswordActivity::class.java)
            intent.putExtra("number", number)
            intent.putExtra("phonecode", phonecode)
            startActivity(intent)
        }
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
