/*
 * Data class that pairs a help title with its url, and equality compares both fields.
 */
package com.pelvedor.swiftryde.models

data class HelpListModel(var title: String = "", var url: String = "")
