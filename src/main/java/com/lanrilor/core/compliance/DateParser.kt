package com.lanrilor.core.compliance

import java.util.Date

/**
 * Reads policy dates such as 2020-05-01; null for a value that is not a date.
 */
internal object DateParser {
    fun parseDate(value: String): Date? = try {
        com.lanrilor.util.DateParser.parseDate(value, "yyyy-MM-dd")
    } catch (e: RuntimeException) {
        null
    }
}
