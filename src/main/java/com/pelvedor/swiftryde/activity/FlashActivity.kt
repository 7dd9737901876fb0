/*
 * Startup screen: it applies the saved app language, decides whether the rider counts as signed
 * in, then opens the next screen and closes itself. A saved non-zero userId that still has a Room
 * rider row sets the login flag before isLogin is read, so the choice of WhereToActivity or
 * IntroActivity already sees it.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.preferences.MyPreference
import java.util.Locale

class FlashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flash)
        applyLanguage()

        val preference = MyPreference(this)
        // a finished sign-up or sign-in (or a social sign-in) saves the rider in Room and in the userId preference
        val userId = preference.getLongPrefrence(getString(R.string.userId), 0)
        // Zero means no user was saved; a userId with no Room row leaves the stored login flag as
        // it was, so an earlier true still leads home.
        if (userId != 0L && AppDatabase.getDatabase(this).riderDao().getUserById(userId) != null) {
            preference.setLogin(this, true)
        }

        val next = if (preference.isLogin(this)) WhereToActivity::class.java else IntroActivity::class.java
        startActivity(Intent(this, next))
        // Finishing removes the splash from the back stack, so Back on the next screen does not
        // return here.
        finish()
    }

    private fun applyLanguage() {
        val locale = Locale(sessionController.language)
        val conf = resources.configuration
        conf.locale = locale
        // The locale goes into this activity's resources before any later view lookup uses
        // strings.
        resources.updateConfiguration(conf, resources.displayMetrics)
    }
}
