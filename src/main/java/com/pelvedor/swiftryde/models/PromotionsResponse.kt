/*
 * Gson-mapped response that pairs the promotion messages from "promotion_messages" with the driver
 * under "unrated_driver". Each field starts as a non-null default.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class PromotionsResponse {
    @SerializedName("promotion_messages")
    var promotions: ArrayList<PromotionsModel> = ArrayList()
    @SerializedName("unrated_driver")
    var unratedDriver: UnratedDriverModel = UnratedDriverModel()

}
