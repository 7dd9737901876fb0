package com.pelvedor.swiftryde.models

/** What the sign-up screens collect before updateRiderProfile (kept in SessionController). */
class RegisterModel {
    var firstName: String? = ""
    var lastName: String? = ""
    var email: String = ""
    var languages: ArrayList<Int?> = ArrayList()
    var genderId: Int? = 0
    var isTermsRead: Boolean = false
}
