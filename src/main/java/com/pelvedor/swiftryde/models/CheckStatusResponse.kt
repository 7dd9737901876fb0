/*
 * Status-check result with separate soft and forced flags for logout and update, each with its own
 * message text.
 */
package com.pelvedor.swiftryde.models

class CheckStatusResponse {
    var code = 0
    var status: Int? = 0
     var message = ""
    var logout_required: Int? = 0
    var force_logout_required: Int? = 0
    var logout_message: String? = ""
    var update_required: Int? = 0
    var force_update_required: Int? = 0
    var update_required_message: String? = ""
}
