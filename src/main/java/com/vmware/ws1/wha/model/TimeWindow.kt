/*
 * A named, categorized window with a timezone setting and its schedules.
 */
package com.vmware.ws1.wha.model

open class TimeWindow(
    val identifier: String,
    val name: String,
    val description: String,
    val timezone: TimeZone,
    val category: String,
    val schedules: List<TimeSchedule>
)
