/*
 * Holds one failure host record and its list of failure times. Equality and hashing cover both
 * fields.
 */
package com.lanrilor.certpinning

class SSLPinningFailureEvent (
    private val hostRecord: SslPinningFailureHostRecord,
    private val time: List<SSLPinningFailureTime>
) {

    fun getTimestamps(): List<SSLPinningFailureTime> {
        return time
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SSLPinningFailureEvent) return false

        if (hostRecord != other.hostRecord) return false
        // The lists are compared element by element in order, so the same times in a different
        // order are not equal.
        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hostRecord.hashCode()
        // Combines both field hashes with the usual 31 multiplier, consistent with equals.
        result = 31 * result + time.hashCode()
        return result
    }

    override fun toString(): String {
        return "SSLPinningFailureEvent(hostRecord=$hostRecord, time=$time)"
    }
}
