/*
 * One Gson target serves both Places answers: autocomplete fills predictions, details fills
 * result.
 */
package com.pelvedor.swiftryde.models

import com.google.gson.annotations.SerializedName

/**
 * Google Places web service answers: autocomplete (`predictions[].place_id/description`)
 * and details (`result.geometry.location.lat/lng`).
 */
class PlacesAutoCompleteResponse {
    @SerializedName("status")
    var status: String? = ""

    /**
     * Stays empty when the key is missing, but an explicit JSON null replaces it with null.
     */
    @SerializedName("predictions")
    var predictions: ArrayList<Prediction> = ArrayList()

    @SerializedName("result")
    var result: Result? = null

    class Prediction {
        @SerializedName("place_id")
        var placeId: String? = ""
        @SerializedName("description")
        var description: String? = ""
    }

    class Result {
        @SerializedName("geometry")
        var geometry: Geometry? = null
    }

    class Geometry {
        @SerializedName("location")
        var location: Location? = null
    }

    class Location {
        /**
         * A missing lat or lng reads as 0.0, not null.
         */
        @SerializedName("lat")
        var lat: Double = 0.0
        @SerializedName("lng")
        var lng: Double = 0.0
    }
}
