/*
 * Holds one nullable city name, which defaults to an empty string.
 */
package com.pelvedor.swiftryde.models

class GetCityModel{
    var city: String?= ""
}
