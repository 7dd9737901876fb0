/*
 * Lets a rider enter a password for the phone number and phone code passed in the launching
 * intent, then sends a login request. The result comes back as EventBus events, handled by onError
 * or onGetData, which both hide the loading bar. Events arrive only while the activity is resumed,
 * because it registers in onResume and unregisters in onPause. A registered rider's token, profile
 * and languages are stored before FlashActivity opens.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.SignInResponse
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_password.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)
        AppController.mInstance.setCurrentActivity(this)
        init()
    }

    private fun init() {
        login_btn.setOnClickListener {
            // Whitespace-only input counts as empty, so it shows the field error and sends no
            // request.
            if (password_et.text.toString().trim().isEmpty()){
                password_et.error = getString(R.string.required_field)
            }else{
                loading_bar.visibility = View.VISIBLE
                // The number and phone code come from the intent extras "number" and "phonecode".
                networkController.riderLogin(intent.getStringExtra("number"),password_et.text.toString().trim(),"","",intent.getStringExtra("phonecode"))
            }
        }
        forgot_btn.setOnClickListener {
            val intent = Intent(this, ForgotPasswordActivity::class.java)
            startActivity(intent)

        }

        back_iv.setOnClickListener {
            onBackPressed()
        }
    }
    /**
     * Finishes the screen instead of using the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    @Subscribe(sticky = false)
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        Utils.infoDialog(
            this, "", model.message, false, false
        )

    }

    @Subscribe(sticky = false)
    fun onGetData(model: SignInResponse) {
        loading_bar.visibility = View.GONE
        // The token is saved whenever it is non-empty, even if the unregistered dialog follows.
        if (model.token != "") {
            MyPreference(this).saveString(getString(R.string.token), model.token)
        }

        // A null is_registered is treated as registered and falls to the else branch.
        if (model.is_registered != null && model.is_registered!! == 0) {
           Utils.infoDialog(this,"",getString(R.string.number_not_registered),false,true)
        }else{
            AppDatabase.getDatabase(this).riderDao().insertOrReplaceUser(model.riderModel)
            sessionController.setRiderModel(model.riderModel)

            // The !! throws if the rider model has no id.
            MyPreference(this).saveIntegerLongPrefrence(getString(R.string.userId), model.riderModel.id!!)


            val languageDao = AppDatabase.getDatabase(this).languageDao()
            // Clearing first makes the table hold only this response's languages, each one marked
            // selected.
            languageDao.deleteAll()
            for(lang in model.languages){
                lang.selected = true
                languageDao.insert(lang)
            }
            startActivity(Intent(this, FlashActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Events posted while paused are not delivered, since the subscribers are not sticky.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
}
