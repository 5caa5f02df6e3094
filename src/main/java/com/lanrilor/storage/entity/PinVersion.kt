/*
 * Integer codes stored in pin_version; V1 is HostRecord's default version.
 */
package com.lanrilor.storage.entity

enum class PinVersion(private val value: Int) {
    V1(1),
    V2(2)
    ;

    fun getValue(): Int {
        return value
    }
}
