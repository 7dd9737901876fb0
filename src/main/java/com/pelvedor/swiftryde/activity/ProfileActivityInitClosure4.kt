package com.pelvedor.swiftryde.activity

import android.view.View

object ProfileActivityInitClosure4 : View.OnClickListener {

    override fun onClick(v: View?) {
    }
}
