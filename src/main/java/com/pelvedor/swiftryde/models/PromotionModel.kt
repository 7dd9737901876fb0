/*
 * Plain holder for one promotion's price, discount, validity and area fields. All fields are
 * nullable, with zero or empty defaults.
 */
package com.pelvedor.swiftryde.models

class PromotionModel {
    var promotion_id : Long?=0
    var price : Long?=0
    var upto_price : Long?=0
    var discount_percentage : Int?=0
    var discount : Int?=0
    var valid_upto : String?=""
    var days_left : String?=""
    var title : String?=""
    var area : String?=""
}
