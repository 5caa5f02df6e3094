/*
 * Status constants that Gson reads by their serialized names. getStatus treats an int as an
 * ordinal: 0 gives Unknown, 1 gives AppSupported and 2 gives AppNotSupported.
 */
package com.lanrilor.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class AppStatus {
    @SerializedName("Unknown")
    Unknown,

    @SerializedName("AppSupported")
    AppSupported,

    @SerializedName("AppNotSupported")
    AppNotSupported;

    @Keep
    companion object {
        fun getStatus(status: Int): AppStatus {
            return try {
                values()[status]
            } catch (e: Exception) {
                Unknown
            }
        }
    }
}
