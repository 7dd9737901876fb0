/*
 * Gson-mapped response that holds a message plus the language and gender lists. A key missing from
 * the JSON leaves that list empty.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class GenderLanguageResponse {
    @SerializedName("message")
    var message: String? = ""

    @SerializedName("languages")
    var languages: ArrayList<LanguageModel> = ArrayList()

    @SerializedName("genders")
    var genders: ArrayList<Gender> = ArrayList()

}
