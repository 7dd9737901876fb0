/*
 * User profile mapped by Gson. Most fields bind by their own names, but the two verification flags
 * read is_-prefixed JSON keys.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class ProfileModel {
    var id: Long? = 0
    var firstname: String? = ""
    var lastname: String? = ""
    var email: String? = ""
    var image: String? = ""
    var mobile: String? = ""
    var user_type: Int? = 0
    var average_rating: Double? = 0.0
    /**
     * Both verification flags are Int values rather than Boolean, so callers compare them against
     * numbers.
     */
    @SerializedName("is_email_verified")
    var email_verified: Int? =0
    @SerializedName("is_phone_verified")
    var phone_verified: Int? = 0
    var social_network_type: Int? = 0
    var social_network_id: String? = ""
    /**
     * The wallet balance is read as text, not as a number.
     */
    @SerializedName("wallet_balance")
    var wallet_balance: String? = ""
}
