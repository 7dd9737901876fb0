/*
 * Holds one phone contact row. viewType defaults to 1 and isSelected defaults to false.
 */
package com.pelvedor.swiftryde.models

class PhoneContactModel {
var viewType: Int = 1
var name: String = ""
var headerName: String = ""
var number: String = ""
var id: Int = 0
var isSelected: Boolean = false
}
