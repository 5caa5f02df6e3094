/*
 * Holds a rules payload, its signature and an error code, with equality and hashing that compare
 * the byte array by content, so two instances holding equal bytes are equal.
 */
package com.lanrilor.core.security.cdd.model

data class RulesFromStorage(
    val rulesPayload: ByteArray?,
    val signature: String?,
    val errorCode: Int
) {
    // The payload is compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RulesFromStorage

        // Two null payloads count as equal; a null and a non-null payload never do.
        if (rulesPayload != null) {
            if (other.rulesPayload == null) return false
            if (!rulesPayload.contentEquals(other.rulesPayload)) return false
        } else if (other.rulesPayload != null) return false
        if (signature != other.signature) return false
        return errorCode == other.errorCode
    }

    override fun hashCode(): Int {
        // Null fields add 0, so with both fields null and errorCode 5 the hash is 5.
        var result = rulesPayload?.contentHashCode() ?: 0
        result = 31 * result + (signature?.hashCode() ?: 0)
        result = 31 * result + errorCode
        return result
    }
}
