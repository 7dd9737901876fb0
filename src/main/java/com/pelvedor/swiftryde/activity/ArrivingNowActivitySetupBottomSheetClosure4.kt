package com.pelvedor.swiftryde.activity

import android.view.View

internal object ArrivingNowActivitySetupBottomSheetClosure4 : View.OnClickListener {
    override fun onClick(view: View) {}
}
