package com.lanrilor.certpinning

/** Stored information about a host we've tried to connect to.
 *
 *  This stores information to uniquely identify each host/port combination.
 *
 *  This is used with [FailureRecordDao] and [FailureEventDao]
 *
 *  This stores the ID in our database of the host, this will enable us to associate
 *  multiple failures to it using [SSLPinningFailureTime] entries.
 */
class SslPinningFailureHostRecord(
        val hostName: String,
        val port: Int,
        val id: Long = 0
) {

    /**
     * Equality includes id, so an unsaved record (id 0) never equals its stored copy with a real
     * id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SslPinningFailureHostRecord) return false

        return hostName == other.hostName &&
            port == other.port &&
            id == other.id
    }

    /**
     * Combines hostName, port and id with the usual 31 multiplier, consistent with equals.
     */
    override fun hashCode(): Int {
        var result = hostName.hashCode()
        result = 31 * result + port
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "SSLPinningFailureHostRecord(hostName=$hostName, port=$port, id=$id)"
    }
}
