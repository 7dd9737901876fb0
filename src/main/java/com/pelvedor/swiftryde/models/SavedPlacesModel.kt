/*
 * A named place with an address, hint, coordinates, a type code, a show flag and a rider id,
 * passed between components as a Parcelable.
 */
package com.pelvedor.swiftryde.models

import android.os.Parcel
import android.os.Parcelable

class SavedPlacesModel() : Parcelable {

    var id: Int = 0


    var name: String = ""
    var address: String = ""
    var hint: String = ""

    var type: Int = 0

    var lat: Double = 0.0
    var lng: Double = 0.0

    var show: Boolean = false


    var riderId: Long = 0L


    /**
     * Reads in the order writeToParcel writes, which is not the order the fields are declared in:
     * hint comes after show, and riderId comes last. The !! on each string holds because
     * writeToParcel writes only the non-null String properties.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()!!
        address = parcel.readString()!!
        type = parcel.readInt()
        lat = parcel.readDouble()
        lng = parcel.readDouble()
        // show was written as a byte, 1 for true and 0 for false, so any non-zero byte reads back
        // as true.
        show = parcel.readByte() != 0.toByte()
        hint = parcel.readString()!!
        riderId = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeInt(type)
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
        parcel.writeByte(if (show) 1 else 0)
        parcel.writeString(hint)
        parcel.writeLong(riderId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SavedPlacesModel> {
        override fun createFromParcel(parcel: Parcel): SavedPlacesModel {
            return SavedPlacesModel(parcel)
        }

        override fun newArray(size: Int): Array<SavedPlacesModel?> {
            return arrayOfNulls(size)
        }
    }


}
