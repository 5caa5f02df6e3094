package util

import java.util.Calendar

/**
 * Evaluates a time criterion against the current local time. Each bound that is null is not
 * checked.
 */
object TimeEvaluator {

    /**
     * @param fromDate first instant, epoch milliseconds
     * @param toDate last instant, epoch milliseconds
     * @param startTime start of the daily window, milliseconds after local midnight
     * @param endTime end of the daily window; a window ending before it starts runs over midnight
     * @param dayOfWeek allowed days, as [Calendar.DAY_OF_WEEK] values (1 is Sunday)
     */
    fun evaluate(fromDate: Long?, toDate: Long?, startTime: Int?, endTime: Int?, dayOfWeek: List<Int>?): Boolean {
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis
        if (fromDate != null && now < fromDate) return false
        if (toDate != null && now > toDate) return false
        if (dayOfWeek != null && calendar.get(Calendar.DAY_OF_WEEK) !in dayOfWeek) return false
        // This is milliseconds since local midnight. Example: 01:02:03.004 gives
        // ((1*60+2)*60+3)*1000+4 = 3723004.
        val timeOfDay = ((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60 +
            calendar.get(Calendar.SECOND)) * 1000 + calendar.get(Calendar.MILLISECOND)
        // The overnight window applies only when both bounds are set. Example: 22:00 to 06:00
        // accepts both 23:00 and 05:00. All bounds are inclusive.
        if (startTime != null && endTime != null && startTime > endTime) {
            return timeOfDay >= startTime || timeOfDay <= endTime
        }
        if (startTime != null && timeOfDay < startTime) return false
        if (endTime != null && timeOfDay > endTime) return false
        return true
    }
}
