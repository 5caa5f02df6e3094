/*
 * Holds one SDK profile record: its name, identifiers, version, a type, an optional component and
 * the payload kept as one string.
 */
package com.lanrilor.sdkprofile

import androidx.annotation.Keep

/**
 * Encapsulates data on an SDK profile.
 */
@Keep
data class Profile(
    val name: String,
    val uuid: String,
    val uniqueKey: String,
    val version: Int,
    val type: Type,
    val component: Component?,
    val payloads: String
) {
    @Keep
    enum class Type {
        MODULAR_SDK_PROFILES
    }

    @Keep
    enum class Component {
        TIME_AWARENESS
    }
}
