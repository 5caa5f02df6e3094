/*
 * Reads one schedule entry into TimeSchedule. The start and end dates are required strings, while
 * start time, end time, duration and supported days are nullable, so a schedule can omit any of
 * them.
 */
package com.vmware.ws1.wha.json

import com.squareup.moshi.Json
import com.vmware.ws1.wha.model.TimeSchedule
import com.vmware.ws1.wha.model.TimeScheduleDay

internal class TimeScheduleJson(
    @Json(name = "start_date")
    startDate: String,
    @Json(name = "end_date")
    endDate: String,
    @Json(name = "start_time")
    startTime: String?,
    @Json(name = "end_time")
    endTime: String?,
    @Json(name = "duration")
    duration: String?,
    @Json(name = "supported_days")
    supportedDays: List<TimeScheduleDay>?
) : TimeSchedule(startDate, endDate, startTime, endTime, duration, supportedDays)
