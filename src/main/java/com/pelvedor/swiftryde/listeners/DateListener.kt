/*
 * Callback contract that receives a picked year and month, both as strings.
 */
package com.pelvedor.swiftryde.listeners

interface DateListener {
    fun onDatePick(year: String, month: String)
}
