/*
 * Converts an SDK profile into a TimeAwarenessProfile. The profile's payloads string is run
 * through a caller-supplied parser.
 */
@file:JvmName("TimeAwarenessProfileKt")

package com.vmware.ws1.wha

import com.lanrilor.sdkprofile.Profile
import com.lanrilor.util.AppLogger

private const val TAG = "TimeAwarenessProfile"

fun Profile?.asTimeAwarenessProfile(payloadParser: (String) -> TimeAwarenessPayload): TimeAwarenessProfile? {
    // A null profile yields null without calling the parser.
    if (this == null) return null

    // Any Exception thrown by the parser is caught, logged as a warning, and turned into null.
    return try {
        TimeAwarenessProfile(
            profile = this,
            payload = payloadParser.invoke(this.payloads)
        )
    } catch (ex: Exception) {
        AppLogger.warning(TAG, "Unable to parse profile payload")

        null
    }
}
