/*
 * Fills a trip receipt screen from a ReceiptModel passed in the fragment arguments, showing each
 * fare amount with its currency and a cash or card icon. newInstance puts the model under "NAME",
 * and onCreateView reads it back. The payment method is held in a companion-object field shared by
 * every instance rather than in the arguments, so the screen shows whatever value was last set.
 */
package com.pelvedor.swiftryde.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseFragment
import com.pelvedor.swiftryde.models.ReceiptModel

import kotlinx.android.synthetic.main.fragment_trip_receipt.view.*

class ReceiptTripFragment : BaseFragment() {
    private lateinit var mView: View

    companion object {
        /**
         * Defaults to 0, which selects the cash icon; a null argument to newInstance leaves the
         * earlier value in place.
         */
        var paymentMethod = 0

        fun newInstance(data: String, receiptModel: ReceiptModel, paymentMethod: Int?): Fragment {
            val fragment = ReceiptTripFragment()
            val args = Bundle()
            args.putString("DATA", data)
            args.putParcelable("NAME", receiptModel)
            if (paymentMethod != null)
                this.paymentMethod = paymentMethod
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_trip_receipt, container, false)

        // Assumes the fragment was built by newInstance; if the "NAME" argument is missing, the !!
        // on the next use throws.
        var receiptModel = arguments!!.getParcelable("NAME") as ReceiptModel?

        mView.base_fare_tv.text = "${receiptModel!!.currency} ${receiptModel.base_fare}"
        mView.distance_tv.text = "${receiptModel.distance} KM"
        mView.receipt_time_tv.text = "${receiptModel.time} MIN(s)"
        // The per-minute and per-km rates put no space between currency and value, unlike the
        // other amounts.
        mView.price_min_tv.text = "${receiptModel.currency}${receiptModel.price_per_min}"
        mView.price_km_tv.text = "${receiptModel.currency}${receiptModel.price_per_km}"
        mView.min_fare_tv.text = "${receiptModel.currency} ${receiptModel.minimum_fare}"
        mView.total_tv.text = "${receiptModel.currency} ${receiptModel.total}"
        mView.cash_tv.text = "${receiptModel.currency} ${receiptModel.cash}"
        mView.subtotal_tv.text = "${receiptModel.currency} ${receiptModel.subtotal}"
        mView.hst_tax_tv.text = "${receiptModel.currency} ${receiptModel.hst_tax}"
        // The tax label comes from the model, not from a fixed string.
        mView.hst_tax_title_tv.text = receiptModel.hst_title
        // 0 selects the cash icon; any other value shows the credit/debit icon.
        if (paymentMethod == 0) {
            mView.receipt_method_iv.setImageResource(R.drawable.cash)
        } else {
            mView.receipt_method_iv.setImageResource(R.drawable.credit_debit)
        }
        return mView
    }
}
