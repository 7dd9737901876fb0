/*
 * Family member record passed between Android components as a Parcelable. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them; the nullable id and status go
 * through writeValue/readValue so a null survives the round trip.
 */
package com.pelvedor.swiftryde.models

import android.os.Parcel
import android.os.Parcelable

class FamilyMemberModel() : Parcelable {
    var family_rider_id: Long? = 0
    var member_phone_no: String? = ""
    var member_name: String? = ""
    var invite_status: Int? = 0
    var selected: Boolean = false

    constructor(parcel: Parcel) : this() {
        // A written null reads back as null, and the safe cast keeps it null instead of throwing.
        family_rider_id = parcel.readValue(Long::class.java.classLoader) as? Long
        member_phone_no = parcel.readString()
        member_name = parcel.readString()
        invite_status = parcel.readValue(Int::class.java.classLoader) as? Int
        selected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(family_rider_id)
        parcel.writeString(member_phone_no)
        parcel.writeString(member_name)
        parcel.writeValue(invite_status)
        // Writes 1 for true and 0 for false; the reader treats any nonzero byte as true.
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FamilyMemberModel> {
        override fun createFromParcel(parcel: Parcel): FamilyMemberModel {
            return FamilyMemberModel(parcel)
        }

        override fun newArray(size: Int): Array<FamilyMemberModel?> {
            return arrayOfNulls(size)
        }
    }


}
