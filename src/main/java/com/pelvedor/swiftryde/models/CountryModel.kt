/*
 * Country id and name pair, defaulting to 0 and empty.
 */
package com.pelvedor.swiftryde.models

 class CountryModel {
    var country_id = 0
    var country_name = ""
}
