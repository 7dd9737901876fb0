/*
 * Shows a family intro screen with a close icon that leaves it and an invite button that moves on
 * to the invite intro screen.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity

class FamilyIntroActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_intro)
        init()
    }

    private fun init() {


        findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.invite_friends_btn).setOnClickListener {
            startActivity(Intent(this, InviteFamilyIntroActivity::class.java))
            // Finishing right after the launch drops this screen from the back stack, so backing
            // out of the invite screen skips it.
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        // Registers this activity as current on every resume, not only on creation.
        AppController.mInstance.setCurrentActivity(this)
    }

    override fun onBackPressed() {
        finish()
    }
}
