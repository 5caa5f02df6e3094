/*
 * Converts weekdays between lowercase three-letter JSON strings and TimeScheduleDay. Any
 * unrecognised string becomes UNKNOWN instead of failing the parse.
 */
package com.vmware.ws1.wha.json.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import com.vmware.ws1.wha.model.TimeScheduleDay

class TimeScheduleDayAdapter {

    @FromJson
    fun fromJson(value: String): TimeScheduleDay {
        // Matching is exact and case-sensitive, so both "Mon" and "monday" become UNKNOWN.
        return when (value) {
            "mon" -> TimeScheduleDay.MON
            "tue" -> TimeScheduleDay.TUE
            "wed" -> TimeScheduleDay.WED
            "thu" -> TimeScheduleDay.THU
            "fri" -> TimeScheduleDay.FRI
            "sat" -> TimeScheduleDay.SAT
            "sun" -> TimeScheduleDay.SUN
            else -> TimeScheduleDay.UNKNOWN
        }
    }

    @ToJson
    fun toJson(type: TimeScheduleDay): String {
        // UNKNOWN is written as "unknown_day", which fromJson reads back as UNKNOWN, so the round
        // trip keeps UNKNOWN, but the original text is lost.
        return when (type) {
            TimeScheduleDay.MON -> "mon"
            TimeScheduleDay.TUE -> "tue"
            TimeScheduleDay.WED -> "wed"
            TimeScheduleDay.THU -> "thu"
            TimeScheduleDay.FRI -> "fri"
            TimeScheduleDay.SAT -> "sat"
            TimeScheduleDay.SUN -> "sun"
            TimeScheduleDay.UNKNOWN -> "unknown_day"
        }
    }
}
