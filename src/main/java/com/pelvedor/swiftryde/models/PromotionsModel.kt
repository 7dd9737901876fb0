/*
 * Holds the display fields of one promotion message. Colours, image, button url and text are
 * strings, while button_type and is_availed are integers that default to 0.
 */
package com.pelvedor.swiftryde.models

class PromotionsModel {
    var title: String?= ""
    var heading: String?= ""
    var message: String?= ""
    var button_url: String?= ""
    var background_color: String?= ""
    var foreground_color: String?= ""
    var promotion_image: String?= ""
    var button_text: String?= ""
    var promotion_code: String?= ""
    var button_type: Int?= 0
    var promotion_id: Long?= 0
    var is_availed: Int?=0
}
