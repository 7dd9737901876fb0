/*
 * Bottom-sheet callback that ignores every slide and every state change.
 */
package com.pelvedor.swiftryde.activity

import android.support.design.widget.BottomSheetBehavior
import android.view.View

class ArrivingNowCancelSheetNoOpCallback internal constructor() : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {

    }

    /**
     * Any new state, whether expanded, collapsed or hidden, is dropped without effect.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {

    }
}
