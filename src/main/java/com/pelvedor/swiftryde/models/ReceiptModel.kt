/*
 * Holds a trip's fare breakdown and passes it between Android components as a Parcelable. Rates,
 * fees and distance are Double?, while subtotal, total, cash, tax and currency arrive as
 * ready-made strings. A Parcel is read back by position, so writeToParcel and the Parcel
 * constructor must list the fields in the same order. CREATOR is what the platform calls to
 * rebuild an instance.
 */
package com.pelvedor.swiftryde.models

import android.os.Parcel
import android.os.Parcelable

class ReceiptModel() : Parcelable {
    var base_fare: Double? = 0.0
    var distance: Double? = 0.0
    var time: String? = ""
    var price_per_min: Double? = 0.0
    var price_per_km: Double? = 0.0
    var minimum_fare: Double? = 0.0
    var promotion_discount: Double? = 0.0
    var service_fee: Double? = 0.0
    var subtotal: String? = ""
    var total: String? = ""
    var cash: String? = ""
    var hst_tax: String? = ""
    var currency: String? = ""
    var hst_title: String? = ""

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. writeValue tags each Double,
     * so a null written there comes back as null here. The as? Double cast turns any value of
     * another type into null instead of throwing.
     */
    constructor(parcel: Parcel) : this() {
        base_fare = parcel.readValue(Double::class.java.classLoader) as? Double
        distance = parcel.readValue(Double::class.java.classLoader) as? Double
        time = parcel.readString()
        price_per_min = parcel.readValue(Double::class.java.classLoader) as? Double
        price_per_km = parcel.readValue(Double::class.java.classLoader) as? Double
        minimum_fare = parcel.readValue(Double::class.java.classLoader) as? Double
        promotion_discount = parcel.readValue(Double::class.java.classLoader) as? Double
        service_fee = parcel.readValue(Double::class.java.classLoader) as? Double
        subtotal = parcel.readString()
        total = parcel.readString()
        cash = parcel.readString()
        hst_tax = parcel.readString()
        currency = parcel.readString()
        hst_title = parcel.readString()
    }

    /**
     * To add a field, put it at the same position here and in the Parcel constructor; otherwise
     * every later field reads the wrong data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(base_fare)
        parcel.writeValue(distance)
        parcel.writeString(time)
        parcel.writeValue(price_per_min)
        parcel.writeValue(price_per_km)
        parcel.writeValue(minimum_fare)
        parcel.writeValue(promotion_discount)
        parcel.writeValue(service_fee)
        parcel.writeString(subtotal)
        parcel.writeString(total)
        parcel.writeString(cash)
        parcel.writeString(hst_tax)
        parcel.writeString(currency)
        parcel.writeString(hst_title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReceiptModel> {
        override fun createFromParcel(parcel: Parcel): ReceiptModel {
            return ReceiptModel(parcel)
        }

        override fun newArray(size: Int): Array<ReceiptModel?> {
            return arrayOfNulls(size)
        }
    }

}
