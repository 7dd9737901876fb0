/*
 * Singleton click listener whose handler ignores every click, including null views.
 */
package com.pelvedor.swiftryde.activity

import android.view.View

object ProfilePhoneRowClickListener : View.OnClickListener {
    override fun onClick(v: View?) {


    }
}
