/*
 * Integer codes stored in pin_source; DS is HostRecord's default source.
 */
package com.lanrilor.storage.entity

enum class PinSource(private val value: Int) {
    DS(0),
    AUTODISCOVERY(1)
    ;

    fun getValue(): Int {
        return value
    }
}
