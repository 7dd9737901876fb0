/*
 * Gson-mapped profile response. The "user" object fills profileModel, and languages holds the
 * language list. Both fields start as non-null defaults.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class ProfileResponse {
    @SerializedName("user")
    var profileModel: ProfileModel = ProfileModel()
    @SerializedName("languages")
    var languages: ArrayList<LanguageModel> = ArrayList()
}
