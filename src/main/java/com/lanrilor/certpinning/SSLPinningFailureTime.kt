package com.lanrilor.certpinning

/**
 * One pinning failure of a host: the id of its [SslPinningFailureHostRecord], the time in epoch
 * millis, and the row id (0 until stored). Rows of sslPinningFailureTimeTable.
 */
data class SSLPinningFailureTime(
    val hostId: Long,
    val time: Long,
    val id: Long = 0
)
