/*
 * JSON body of the app status POST. Gson uses these capitalized property names as the keys.
 */
package com.lanrilor.net

import androidx.annotation.Keep

@Keep
internal data class AppStatusRequest(
    val BundleId: String,
    val AppVersionId: String,
    val GroupId: String
)
