/*
 * Maps the timezone strings "utc" and "device" to TimeZone and back, and treats any other string
 * as UNKNOWN.
 */
package com.vmware.ws1.wha.json.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import com.vmware.ws1.wha.model.TimeZone

class TimeZoneAdapter {

    @FromJson
    fun fromJson(value: String): TimeZone {
        return when (value) {
            "utc" -> TimeZone.UTC
            "device" -> TimeZone.DEVICE
            else -> TimeZone.UNKNOWN
        }
    }

    @ToJson
    fun toJson(type: TimeZone): String {
        // Adding a TimeZone constant breaks compilation until a string is chosen for it here.
        return when (type) {
            TimeZone.UTC -> "utc"
            TimeZone.DEVICE -> "device"
            TimeZone.UNKNOWN -> "unknown_timezone"
        }
    }
}
