/*
 * Plain holder for one payment-method entry. card_id defaults to -1, show defaults to true and the
 * other numbers default to zero.
 */
package com.pelvedor.swiftryde.models

class PaymentMethodsModel {
    var type: Int = 0
    var icon: Int = 0
    var card_id: Long? = -1
    var card_no: String? = ""
    var holder_name: String? = ""
    var expiry_month: Int? = 0
    var expiry_year: Int? = 0
    var is_default: Int? = 0
    var zip_code: Long? = 0
    var show: Boolean = true
}
