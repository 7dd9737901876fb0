package com.pelvedor.swiftryde.activity

import android.view.View

internal object ArrivingNowActivitySetupBottomSheetClosure6 : View.OnClickListener {
    override fun onClick(view: View) {}
}
