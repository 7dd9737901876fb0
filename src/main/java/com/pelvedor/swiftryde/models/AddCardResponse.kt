/*
 * Gson target holding the message of an add-card answer.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class AddCardResponse {
    @SerializedName("message")
    var message: String? = ""
}
