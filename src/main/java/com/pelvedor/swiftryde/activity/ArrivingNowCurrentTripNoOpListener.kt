/*
 * A single shared, stateless click listener that ignores every click.
 */
package com.pelvedor.swiftryde.activity

import android.view.View

internal object ArrivingNowCurrentTripNoOpListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
