/*
 * Sends the id from a CorrelationIdGenerator as an HTTP request header and logs any value that
 * comes back under the same header name. Both steps log at debug level under the CorrelationLog
 * tag.
 */
package com.lanrilor.log.correlation

import com.lanrilor.util.AppLogger
import java.net.HttpURLConnection

private const val loggingTag = "CorrelationLog"

class CorrelationHeaders {
    private val headerName = "X-Correlation-ID"

    fun attachHeader(
        connection: HttpURLConnection,
        logMetaInfo: CorrelationIdGenerator
    ) {
        AppLogger.debugWithTagAndThrowable(
            loggingTag,
            "CorrelationID ${logMetaInfo.correlationId} for connection ${connection.url}"
        )
        // HttpURLConnection only accepts request properties before it connects, so this has to run
        // before the request is sent.
        connection.setRequestProperty(
            headerName,
            logMetaInfo.correlationId
        )

    }

    fun logResponseHeaders(
        connection: HttpURLConnection,
        responseHeaders: Map<String, List<String>>
    ) {
        for (key in responseHeaders.keys) {
            // Plain string equality, so a key that differs only in case, such as x-correlation-id,
            // is not logged.
            if (headerName == key) {
                AppLogger.debugWithTagAndThrowable(
                    loggingTag,
                    "Response ${responseHeaders[key]?.joinToString(separator = ":")} for connection ${connection.url}"
                )
            }
        }
    }
}
