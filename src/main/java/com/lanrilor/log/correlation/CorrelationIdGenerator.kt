package com.lanrilor.log.correlation

import com.lanrilor.core.identity.DeviceUuidStore
import com.lanrilor.util.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

private const val loggingTag = "CorrelationLog"

/**
 * Generates a correlation id, derived from the device UUID when one is available, otherwise random.
 * @param debugMode defaults to false; not used.
 * @param metaData not used.
 *
 */
class CorrelationIdGenerator (debugMode : Boolean = false, metaData : String ?= null){
    val correlationId: String 
    init {
        correlationId = generateId()
    }

    private fun generateId() : String {
        val deviceUUID = DeviceUuidStore().getUuid()
        // A missing or empty device UUID falls back to a random UUID, so the id never depends on
        // the timestamp in that case.
        if (deviceUUID.isNullOrEmpty()) {
            return UUID.randomUUID().toString()
        }
        //generate using device uuid.

        //get time and generate timestamp.
        val dateFormat = SimpleDateFormat("ddMMHHmmssSSS")
        val time = dateFormat.format(Date(System.currentTimeMillis()))
        // The format yields 13 digits, so padding to 16 adds three leading zeros; for example
        // "0503142530123" becomes "0000503142530123", split as "0000" and "503142530123".
        val formattedTime = time.padStart(16,'0')
        // This needs a device UUID of at least 18 characters; a shorter non-empty value makes
        // subSequence throw.
        val correlationId = StringBuilder().append(deviceUUID.subSequence(0,18)).append("-")
            .append(formattedTime.subSequence(0,4))
            .append("-")
            .append(formattedTime.subSequence(4,16)).toString()
        AppLogger.debugWithTagAndThrowable(loggingTag,"correlation id $correlationId")
        return correlationId
    }
}
