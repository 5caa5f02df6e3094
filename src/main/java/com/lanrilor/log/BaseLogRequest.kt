/*
 * Base for log requests, holding an action level and a creation time; equality and the hash code
 * use exactly these two fields.
 */
package com.lanrilor.log

open class BaseLogRequest {
    var level: Int = 1
    var timestamp: Long = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseLogRequest

        if (level != other.level) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = level
        result = 31 * result + timestamp.hashCode()
        return result
    }
}
