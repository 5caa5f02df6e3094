/*
 * Builds a TimeWindow from JSON. Only schedules is renamed; the other keys match the parameter
 * names, and each schedule entry is read as a TimeScheduleJson.
 */
package com.vmware.ws1.wha.json

import com.vmware.ws1.wha.model.TimeWindow
import com.vmware.ws1.wha.model.TimeZone
import com.squareup.moshi.Json

internal class TimeWindowJson(
    identifier: String,
    name: String,
    description: String,
    timezone: TimeZone,
    category: String,
    @Json(name = "schedules")
    val schedulesJson: List<TimeScheduleJson>
) : TimeWindow(
    identifier,
    name,
    description,
    timezone,
    category,
    schedulesJson
)
