/*
 * A single shared click listener whose handler does nothing with any click.
 */
package com.pelvedor.swiftryde.activity

import android.view.View

internal object ArrivingNowPaymentMethodNoOpListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
