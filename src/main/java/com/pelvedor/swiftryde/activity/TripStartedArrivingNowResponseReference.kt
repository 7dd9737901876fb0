/*
 * Lets arrivingNowResponse on one TripStartedActivity be read and written through a reflective
 * property object: get and set cast the receiver given to the superclass and access that
 * instance's field.
 */
package com.pelvedor.swiftryde.activity

import com.pelvedor.swiftryde.models.ArrivingNowResponse
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound property reference to TripStartedActivity.arrivingNowResponse.
internal class TripStartedArrivingNowResponseReference(activity: TripStartedActivity) : MutablePropertyReference0(activity) {

    override fun get(): Any? {
        return (receiver as TripStartedActivity).arrivingNowResponse
    }

    /**
     * The cast accepts null because the property is nullable; a non-null value of any other type
     * throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as TripStartedActivity).arrivingNowResponse = value as ArrivingNowResponse?
    }

    override val name: String
        get() = "arrivingNowResponse"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(TripStartedActivity::class.java)
    }

    override fun getSignature(): String {
        return "getArrivingNowResponse()Lcom/pelvedor/swiftryde/models/ArrivingNowResponse;"
    }
}
