/*
 * Holds one schedule's date strings plus optional times, duration and weekdays.
 */
package com.vmware.ws1.wha.model

open class TimeSchedule(
    val startDate: String,
    val endDate: String,
    val startTime: String?,
    val endTime: String?,
    val duration: String?,
    val supportedDays: List<TimeScheduleDay>?
)
