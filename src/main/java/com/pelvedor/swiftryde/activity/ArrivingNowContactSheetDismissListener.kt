/*
 * Click listener that closes the bottom-sheet dialog it was given, on any click.
 */
package com.pelvedor.swiftryde.activity

import android.support.design.widget.BottomSheetDialog
import android.view.View

internal class ArrivingNowContactSheetDismissListener(private val sheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        sheetDialog.dismiss()
    }
}
