/*
 * Collects the user's first and last name as one step of a registration flow. It prefills the
 * fields from the session's register model. Next validates both trimmed names, adds them to the
 * "DATA" bundle received from the previous screen and opens EmailPreferencesActivity with it.
 * Back, from the arrow or the system, copies the fields into the session model before finishing,
 * so typed names come back when this screen is reopened.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_get_names.*

class GetNamesActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_names)

        init()
    }

    private fun init() {

        // The session model outlives this activity, so values saved by an earlier back press
        // reappear here.
        val registerModel = sessionController.registerModel

        // Only non-empty saved names are copied in; a null or empty name leaves the field as the
        // layout defines it.
        if (!registerModel.firstName.isNullOrEmpty()) {
            first_name_et.setText(registerModel.firstName)
        }
        if (!registerModel.lastName.isNullOrEmpty()) {
            last_name_et.setText(registerModel.lastName)
        }

        Utils.backButtonAnimationLtR(back_iv, this)

        next_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(mView: View?) {
                val firstName = first_name_et.text.toString().trim()
                val lastName = last_name_et.text.toString().trim()
                // Checks run in order and stop at the first blank field; with both blank, only the
                // first-name field shows the error and nothing is started.
                if (firstName.isEmpty()) {
                    first_name_et.error = getString(R.string.required_field)
                } else if (lastName.isEmpty()) {
                    last_name_et.error = getString(R.string.required_field)
                } else {

                    val nextScreenIntent = Intent(this@GetNamesActivity, EmailPreferencesActivity::class.java)

                    //Getting same bundle from previous intent to pass it to next intent
                    val previousIntentBundle = intent.getBundleExtra("DATA")
                    // The bundle already holds earlier screens' data, so adding the names to it
                    // carries everything forward under the single "DATA" extra.
                    previousIntentBundle.putString("firstname", firstName)
                    previousIntentBundle.putString("lastname", lastName)

                    //passing that bundle to next intent
                    nextScreenIntent.putExtra("DATA", previousIntentBundle)
                    startActivity(nextScreenIntent)
                }
            }
        })

        back_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(mView: View?) {
                onBackPressed()
            }
        })




    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground registers this screen as the app-wide current activity.
        AppController.mInstance.setCurrentActivity(this)
    }

    override fun onBackPressed() {
        // Saving happens before finish even if the names would fail validation, so a blank or
        // half-filled entry is also stored in the session.
        handleInput()
        back_iv.clearAnimation()
        Utils.backButtonAnimationRtL(back_iv, this)
        finish()
    }

    private fun handleInput() {
        sessionController.registerModel.firstName = first_name_et.text.toString().trim()
        sessionController.registerModel.lastName = last_name_et.text.toString().trim()
    }
}
