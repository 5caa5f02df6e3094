/*
 * Binds the date_format and time_format keys to the two format strings that TimeScheduleMetadata
 * holds.
 */
package com.vmware.ws1.wha.json

import com.squareup.moshi.Json
import com.vmware.ws1.wha.model.TimeScheduleMetadata

internal class TimeScheduleMetadataJson(
    @Json(name = "date_format")
    dateFormat: String,
    @Json(name = "time_format")
    timeFormat: String,
) : TimeScheduleMetadata(dateFormat, timeFormat)
