/*
 * A single shared View.OnClickListener object whose onClick takes no action.
 */
package com.pelvedor.swiftryde.activity

import android.view.View

object ProfilePasswordRowClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
    }
}
