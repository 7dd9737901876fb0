/*
 * Carries a help title and url between Android components through Parcelable. The parcel
 * constructor reads the strings in the same order that writeToParcel writes them.
 */
package com.pelvedor.swiftryde.models

import android.os.Parcel
import android.os.Parcelable

class HelpModel() :
    Parcelable {
    var help_title: String? = ""
    var help_url: String? = ""

    /**
     * Reads the title and then the url. Changing this order without changing writeToParcel would
     * swap the two values.
     */
    constructor(parcel: Parcel) : this() {
        help_title = parcel.readString()
        help_url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(help_title)
        parcel.writeString(help_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR companion to rebuild HelpModel instances from a parcel and to
     * allocate typed arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<HelpModel> {
        override fun createFromParcel(parcel: Parcel): HelpModel {
            return HelpModel(parcel)
        }

        override fun newArray(size: Int): Array<HelpModel?> {
            return arrayOfNulls(size)
        }
    }
}
