/*
 * Pairs a date format string with a time format string.
 */
package com.vmware.ws1.wha.model

open class TimeScheduleMetadata(
    val dateFormat: String,
    val timeFormat: String
)
