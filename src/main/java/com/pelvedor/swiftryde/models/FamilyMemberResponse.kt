/*
 * Wraps the members list, which defaults to empty instead of null.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class FamilyMemberResponse {
    @SerializedName("members")
    var members: ArrayList<FamilyMemberModel> = ArrayList()

}
