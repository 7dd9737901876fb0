/*
 * Shows a password update form that closes once the field holds non-blank text; both back paths
 * open ChangePassActivity instead of simply returning.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import kotlinx.android.synthetic.main.activity_update_pass.*

class UpdatePassActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_pass)
        init()
    }

    private fun init() {
        update_btn.setOnClickListener {
            // Trimming first means a field of only spaces counts as empty and gets the
            // required-field error.
            if (password_et.text.toString().trim().isEmpty()) {
                password_et.error = getString(R.string.required_field)
            } else {
                finish()
            }
        }

        // Sends the arrow icon through onBackPressed so it also goes to ChangePassActivity.
        back_iv.setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so AppController always records this screen when it returns to the
        // front.
        AppController.mInstance.setCurrentActivity(this)
    }

    override fun onBackPressed() {
        startActivity(Intent(this, ChangePassActivity::class.java))
        finish()
    }
}
