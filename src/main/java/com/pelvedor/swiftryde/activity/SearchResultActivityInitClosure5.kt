package com.pelvedor.swiftryde.activity

import android.view.View

internal object SearchResultActivityInitClosure5 : View.OnClickListener {
    override fun onClick(v: View?) {
        // NO-OP
    }
}
