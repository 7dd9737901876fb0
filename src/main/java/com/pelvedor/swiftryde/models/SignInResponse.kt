/*
 * Gson target for the sign-in reply: the rider under key user, the language and payment method
 * lists, a registration flag, and a token string.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class SignInResponse {
    @SerializedName("user")
    var riderModel: RiderModel= RiderModel()

    @SerializedName("languages")
    var languages = ArrayList<LanguageModel>()

    @SerializedName("payment_methods")
    var paymentMethods = ArrayList<PaymentMethodsModel>()

    @SerializedName(value = "is_registered")
    var is_registered:Int? = 0

    @SerializedName(value = "token")
    var token:String? = ""
}
