/*
 * One content page entry: id, title and the page's url.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

class CMSPagesModel {
    @SerializedName("id")
    var id: Int? = 0
    @SerializedName("title")
    var title: String? = ""
    @SerializedName("url")
    var url: String? = ""
}
