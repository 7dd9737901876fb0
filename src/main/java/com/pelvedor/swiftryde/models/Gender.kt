/*
 * Gson target for one gender option; name defaults empty, id nullable.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class Gender {
    @SerializedName("id")
    var id: Int? = 0
    @SerializedName("name")
    var name: String = ""
}
