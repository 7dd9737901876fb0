package com.pelvedor.swiftryde.activity

import android.support.design.widget.BottomSheetDialog
import android.view.View

internal class ArrivingNowActivityShowContactBottomSheetClosure3(private val sheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        sheetDialog.dismiss()
    }
}
