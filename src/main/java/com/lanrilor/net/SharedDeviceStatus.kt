package com.lanrilor.net

import androidx.annotation.Keep

@Keep
enum class SharedDeviceStatus
{
    // Ordinal order is the wire mapping: "1" is CheckedIn, "2" CheckedOut.
    NotAvailable,
    CheckedIn,
    CheckedOut;

    @Keep
    companion object {
        // Maps the numeric server value to its ordinal; anything unparsable or out of range is NotAvailable
        fun getStatus(value: String): SharedDeviceStatus {
            return try {
                values().get(value.toInt())
            } catch (e: Exception) {
                NotAvailable
            }
        }
    }
}
