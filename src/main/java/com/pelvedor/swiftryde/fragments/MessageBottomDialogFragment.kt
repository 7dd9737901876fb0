/*
 * Shows a bottom sheet dialog whose content is just the inflated message_bottom_fragment layout.
 */
package com.pelvedor.swiftryde.fragments

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvedor.swiftryde.R

class MessageBottomDialogFragment : BottomSheetDialogFragment() {

    private lateinit var mView: View

    /**
     * As an instance method, it needs an existing fragment to call on, and returns a separate one.
     */
    fun getInstance(): MessageBottomDialogFragment {
        return MessageBottomDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching to the framework, which adds the returned view itself.
        mView = inflater.inflate(R.layout.message_bottom_fragment, container, false)
        return mView
    }
}
