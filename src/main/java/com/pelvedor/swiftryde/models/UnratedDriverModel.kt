/*
 * Parcelable record that pairs a driver id and a booking id with the driver's name and image, the
 * pickup, destination and waypoint text, and the total fare as a string.
 */
package com.pelvedor.swiftryde.models

import android.os.Parcel
import android.os.Parcelable

class UnratedDriverModel() : Parcelable {
    var driver_id: Long? = 0L
    var booking_id: Long? = 0L
    var firstname: String? = ""
    var lastname: String? = ""
    var image: String? = ""
    var pickup_location: String? = ""
    var destination_location: String? = ""
    var waypoints: String? = ""
    var total_fare: String? = ""

    /**
     * Rebuilds the object from a Parcel in the order writeToParcel used. Both ids were written
     * with writeValue, so a null id survives the round trip, and as? Long yields null instead of
     * throwing on any other type.
     */
    constructor(parcel: Parcel) : this() {
        driver_id = parcel.readValue(Long::class.java.classLoader) as? Long
        booking_id = parcel.readValue(Long::class.java.classLoader) as? Long
        firstname = parcel.readString()
        lastname = parcel.readString()
        image = parcel.readString()
        pickup_location = parcel.readString()
        destination_location = parcel.readString()
        waypoints = parcel.readString()
        total_fare = parcel.readString()
    }

    /**
     * A new field must go at the same position here and in the Parcel constructor, or every later
     * field reads the wrong data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(driver_id)
        parcel.writeValue(booking_id)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
        parcel.writeString(image)
        parcel.writeString(pickup_location)
        parcel.writeString(destination_location)
        parcel.writeString(waypoints)
        parcel.writeString(total_fare)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UnratedDriverModel> {
        override fun createFromParcel(parcel: Parcel): UnratedDriverModel {
            return UnratedDriverModel(parcel)
        }

        override fun newArray(size: Int): Array<UnratedDriverModel?> {
            return arrayOfNulls(size)
        }
    }


}
