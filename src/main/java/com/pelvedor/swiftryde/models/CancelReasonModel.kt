/*
 * Fields match JSON keys by name; isSelected holds the list's pick.
 */
package com.pelvedor.swiftryde.models

class CancelReasonModel {
    var id: Int = 0
    var title: String? = ""
    var show_input: Int? = 0
    var isSelected: Boolean = false
}
