package com.pelvedor.swiftryde.activity

import android.view.View

object ProfileActivityInitClosure : View.OnClickListener {
    override fun onClick(v: View?) {


    }
}
