/*
 * Gson-mapped card list response in which cards starts as an empty list rather than null.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

 class CardResponse {
    @SerializedName("cards")
    var cards = ArrayList<PaymentMethodsModel>()
    @SerializedName("payment_type")
    var payment_type: Int? = 0
}
