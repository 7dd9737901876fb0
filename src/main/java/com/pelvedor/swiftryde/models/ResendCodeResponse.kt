/*
 * Gson target carrying the mobile verification code sent back on resend.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class ResendCodeResponse {
    @SerializedName("mobile_verification_code")
    var mobile_verification_code: String = ""
}
