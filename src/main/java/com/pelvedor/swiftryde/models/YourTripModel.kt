/*
 * Carries one past trip's driver, status, destination, payment, fare, image, date and currency
 * details as a Parcelable. writeToParcel flattens the fields in a fixed order, and CREATOR
 * rebuilds an instance through the Parcel constructor, which reads them back in that order.
 */
package com.pelvedor.swiftryde.models

import android.os.Parcel
import android.os.Parcelable

class YourTripModel() : Parcelable{
     var trip_id         : Long?  = 0
     var driver_id       : Long?  = 0
     var driver_name     : String?  = ""
    var driver_rating   : Double?  = 0.0
     var driver_car      : String?  = ""
     var trip_status     : Int? = 0
     var destination_title : String?  = ""
     var payment_method  : Int?  = 0
     var card_number     : String?  = ""
     var fare            : String? = ""
     var route_image     : String?  = ""
     var avatar          : String?  = ""
     var trip_date_time  : String?  = ""
     var currency        : String?  = ""

     /**
      * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field on
      * one side only shifts every later read. Numbers use readValue, so a written null returns
      * null, and as? yields null instead of throwing on a different stored type.
      */
     constructor(parcel: Parcel) : this() {
          trip_id = parcel.readValue(Long::class.java.classLoader) as? Long
          driver_id = parcel.readValue(Long::class.java.classLoader) as? Long
          driver_name = parcel.readString()
          driver_rating = parcel.readValue(Double::class.java.classLoader) as? Double
          driver_car = parcel.readString()
          trip_status = parcel.readValue(Int::class.java.classLoader) as? Int
          destination_title = parcel.readString()
          payment_method = parcel.readValue(Int::class.java.classLoader) as? Int
          card_number = parcel.readString()
          fare = parcel.readString()
          route_image = parcel.readString()
          avatar = parcel.readString()
          trip_date_time = parcel.readString()
          currency = parcel.readString()
     }

     /**
      * writeValue tags each number's type and accepts null, and writeString also keeps null.
      */
     override fun writeToParcel(parcel: Parcel, flags: Int) {
          parcel.writeValue(trip_id)
          parcel.writeValue(driver_id)
          parcel.writeString(driver_name)
          parcel.writeValue(driver_rating)
          parcel.writeString(driver_car)
          parcel.writeValue(trip_status)
          parcel.writeString(destination_title)
          parcel.writeValue(payment_method)
          parcel.writeString(card_number)
          parcel.writeString(fare)
          parcel.writeString(route_image)
          parcel.writeString(avatar)
          parcel.writeString(trip_date_time)
          parcel.writeString(currency)
     }

     override fun describeContents(): Int {
          return 0
     }

     /**
      * Android requires this object to be named CREATOR. newArray returns nulls for the framework
      * to fill.
      */
     companion object CREATOR : Parcelable.Creator<YourTripModel> {
          override fun createFromParcel(parcel: Parcel): YourTripModel {
               return YourTripModel(parcel)
          }

          override fun newArray(size: Int): Array<YourTripModel?> {
               return arrayOfNulls(size)
          }
     }
}
