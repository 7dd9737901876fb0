/*
 * Click listener that dismisses the alert dialog passed to its constructor, whichever view was
 * clicked.
 */
package com.pelvedor.swiftryde.activity

import android.app.AlertDialog
import android.view.View

internal class ArrivingNowReasonDialogDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
