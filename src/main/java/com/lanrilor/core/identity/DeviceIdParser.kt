package com.lanrilor.core.identity

import android.net.Uri

/**
 * Extracts device ID from the secure channel URL.
 *
 * The receiver is the secure channel URL containing device information.
 * @return The device ID if found, or null if not present in the URL.
 */
fun String.parseDeviceId(): String? {
    val uri = Uri.parse(this)
    // Returns null when the URL has no deviceId parameter; with a repeated parameter, Uri returns
    // the first value.
    return uri?.getQueryParameter("deviceId")
}
