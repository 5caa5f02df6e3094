/*
 * Weekdays a schedule can list, Monday through Sunday, plus UNKNOWN.
 */
package com.vmware.ws1.wha.model

enum class TimeScheduleDay {
    UNKNOWN, MON, TUE, WED, THU, FRI, SAT, SUN
}
