/*
 * Callback contract that receives one chosen schedule date as a string.
 */
package com.pelvedor.swiftryde.listeners

interface ScheduleListener {
    fun onSchedule(date: String)
}
