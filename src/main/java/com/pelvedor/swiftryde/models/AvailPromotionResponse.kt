/*
 * Gson target for a promotion answer: numeric code plus optional message.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class AvailPromotionResponse {
    @SerializedName("code")
    var code: Int = 0
    @SerializedName("message")
    var message: String? = ""
}
