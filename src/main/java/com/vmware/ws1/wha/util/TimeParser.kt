package com.vmware.ws1.wha.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

object TimeParser {

    /**
     * Returns the current epoch time in milliseconds
     */
    fun getCurrentEpochTime(): Long = System.currentTimeMillis()

    fun translateTimeZone(timeZone: com.vmware.ws1.wha.model.TimeZone): String {
        return when (timeZone) {
            com.vmware.ws1.wha.model.TimeZone.UTC -> "UTC"
            com.vmware.ws1.wha.model.TimeZone.DEVICE, com.vmware.ws1.wha.model.TimeZone.UNKNOWN -> TimeZone.getDefault().id
        }
    }

    /**
     * Result is in HHmm form, e.g. start "22:00" and duration "03:00" give 2200 + 300 = 2500,
     * reported as 100.
     */
    fun getEndTimeFromDuration(startTime: String, durationTime: String): Int {
        val startTimeInt: Int = covert24HourTimeToInt(startTime) ?: 0
        val durationTimeInt: Int = covert24HourTimeToInt(durationTime) ?: 0

        // Unparseable or zero inputs both count as 0 here, and that case maps to the whole day,
        // ending at 2359.
        if(startTimeInt == 0 && durationTimeInt == 0) {
            return 2359
        }

        val endMinutes = (startTimeInt / 100 + durationTimeInt / 100) * 60 + startTimeInt % 100 + durationTimeInt % 100
        val end = (endMinutes / 60) * 100 + endMinutes % 60
        // Minutes carry into hours, so "10:45" + "00:30" gives 1115.
        return if (end > 2400) end - 2400
        else end
    }

    /**
     * Returns the epoch time in milliseconds at the start of the day following the given end date,
     * so that the whole end day is included.
     * @param date given date
     * @param timeZone abbreviated zone name, i.e "EST","UTC", or one of WS1s enum as defined in [com.vmware.ws1.wha.model.TimeZone]
     *
     * @param dateFormat given date format corresponding to the given date i.e "YYYY-MM-dd"
     */
    fun getEpochTimeMilliSecondsEndDate(
        date: String,
        timeZone: String,
        dateFormat: String
    ): Long {
        // Calendar and formatter share the zone so the added day follows that zone's calendar,
        // including DST shifts.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone))
        val dateWithTimeFormatter = SimpleDateFormat(dateFormat)
        dateWithTimeFormatter.timeZone = TimeZone.getTimeZone(timeZone)
        calendar.time = dateWithTimeFormatter.parse(date)
        // Moving to the next midnight makes the whole end date count as inside the range.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        return calendar.timeInMillis
    }

    /**
     * Returns the epoch time in milliseconds matching the start date given
     * @param date given date
     * @param timeZone abbreviated zone name, i.e "EST","UTC", or one of WS1s enum as defined in [com.vmware.ws1.wha.model.TimeZone]
     *
     * @param dateFormat given date format corresponding to the given date i.e "YYYY-MM-dd"
     */
    fun getEpochTimeMilliSecondsStartDate(
        date: String,
        timeZone: String,
        dateFormat: String
    ): Long {
        // Only the formatter zone matters here, since the parsed instant is returned unchanged.
        val calendar = Calendar.getInstance()
        val dateWithTimeFormatter = SimpleDateFormat(dateFormat)
        dateWithTimeFormatter.timeZone = TimeZone.getTimeZone(timeZone)
        calendar.time = dateWithTimeFormatter.parse(date)
        return calendar.timeInMillis
    }

    /**
     *  Covert time string from military format (24-hr) into its Integer equivalent
     *  @param time       the time in 24 hour frame as found in the device settings configuration.
     *  This time frame goes from [0 - 2359] where the leading digits represent the hour
     *  and the last two digits represent the minutes. Any ':' in the time is removed before parsing.
     *  Returns null if the time is not a number.
     */
    fun covert24HourTimeToInt(time: String): Int? {
        return try {
            // "08:30" becomes "0830", which parses to 830; a leading zero is dropped.
            val milTime: String = time.replace(":", "")
            milTime.toInt()
        } catch (e: NumberFormatException) {
            null
        }
    }

    fun parseDateFrame(fromDate: Long?, toDate: Long?, timeZone: String): Boolean {
        var parseSuccess = true
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone))

        // When both bounds are null the date check always passes.
        if (fromDate != null || toDate != null) {
            when {
                fromDate == null -> {
                    val toCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone))
                    toCal.timeInMillis = toDate!!
                    // With only an end bound, now must be strictly before it.
                    parseSuccess = calendar.before(toCal)
                }
                toDate == null -> {
                    val toCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone))
                    toCal.timeInMillis = fromDate
                    // With only a start bound, now must be strictly after it.
                    parseSuccess = calendar.after(toCal)
                }
                else -> {
                    val toCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone))
                    toCal.timeInMillis = toDate
                    val fromCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone))
                    fromCal.timeInMillis = fromDate

                    // Both bounds are exclusive, so now equal to either one fails.
                    parseSuccess = calendar.before(toCal) && calendar.after(fromCal)
                }
            }
        }
        return parseSuccess
    }

    /**
     * Returns the given military time (24 hour) if it lies within [0, 2400), otherwise 0.
     * @param time military time flag
     */
    private fun militaryTimeBoundsCheck(time: Int): Int {
        // An out-of-range bound, including 2400, is treated as midnight (0).
        return if (time < 2400 && time >= 0) time
        else 0

    }

    /**
     * returns true if current time [HHmm] is within given range, false if outside range
     */
    fun parseTimeFrame(fromTime: Int?, toTime: Int?, timeZone: String): Boolean {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone))
        // HOUR_OF_DAY = 0 -> 23, MINUTE = 0 -> 59, combined as HHmm
        var isInTimeFrame = false

        // 14:05 becomes 1405, matching the HHmm form of the bounds.
        val nowInInt = (calendar[Calendar.HOUR_OF_DAY] * 100) + calendar[Calendar.MINUTE]

        if (fromTime != null || toTime != null) {
            when {
                // The end bound is exclusive.
                fromTime == null -> isInTimeFrame = nowInInt < militaryTimeBoundsCheck(toTime!!)
                // With only a start bound, now equal to it is outside the frame, unlike the
                // two-bound case.
                toTime == null -> isInTimeFrame = nowInInt > militaryTimeBoundsCheck(fromTime)
                else -> {
                     // Two bounds form the half-open range [start, end); equal bounds always yield
                     // false.
                     val start = militaryTimeBoundsCheck(fromTime)
                     val end = militaryTimeBoundsCheck(toTime)

                    // a start after the end means the range wraps past midnight
                    isInTimeFrame = if (start > end) !(nowInInt < start && nowInInt >= end)
                        else nowInInt < end && nowInInt >= start

                }
            }
        } else {
            // No time bounds means any time of day matches.
            isInTimeFrame = true
        }

        return isInTimeFrame
    }

    /**
     * returns true if the current day of week [Sun,mon, tue ...] is within given days of the week
     */
    fun parseDayOfTheWeek(weekDays: Collection<Int>?, timeZone: String): Boolean {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone))

        // A null list allows every day; an empty list allows none.
        if (weekDays == null) return true
        //mapping from Sunday-first numbering to mon->1 ... sun->7
        val mondayFadedDayOfTheWeek =
            ((((calendar[Calendar.DAY_OF_WEEK]) + 5)) % 7) + 1
        return weekDays.contains(mondayFadedDayOfTheWeek)
    }

    /**
     * returns true if all of the constraints match the current system state, false otherwise
     */
    fun parseAllTimeConstraints(
        fromDate: Long? = null,
        toDate: Long? = null,
        fromTime: Int? = null,
        toTime: Int? = null,
        weekDays: Collection<Int>? = null,
        timeZone: String
    ): Boolean {
        // All three checks run every time and each reads the clock on its own, so one call can
        // straddle a minute or day boundary.
        val condition1 = parseDateFrame(fromDate, toDate, timeZone)
        val condition2 = parseTimeFrame(fromTime, toTime, timeZone)
        val condition3 = parseDayOfTheWeek(weekDays, timeZone)
        return (condition1 && condition2 && condition3)
    }
}
