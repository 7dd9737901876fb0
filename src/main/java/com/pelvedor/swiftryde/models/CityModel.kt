/*
 * City id and name pair, defaulting to 0 and empty.
 */
package com.pelvedor.swiftryde.models

 class CityModel {
    var city_id = 0
    var city_name = ""
}
