/*
 * Click listener object that ignores every click.
 */
package com.pelvedor.swiftryde.activity

import android.view.View

internal object SearchResultPaymentMethodNoOpListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // NO-OP
    }
}
