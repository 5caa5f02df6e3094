/*
 * Pair of a setting name and its value, both non-null strings.
 */
package com.lanrilor.net

import androidx.annotation.Keep

@Keep
data class DeviceStatus(val setting: String, val value: String)
