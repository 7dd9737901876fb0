/*
 * Gson-mapped response whose only content is the languages list, which is empty when the key is
 * absent.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class LanguagesResponse {
    @SerializedName("languages")
    var languages: ArrayList<LanguageModel> = ArrayList()

}
