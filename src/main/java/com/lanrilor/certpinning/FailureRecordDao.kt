package com.lanrilor.certpinning

/** DAO for SSL Pinning Failure records */
interface FailureRecordDao {
    /**
     * Lookup is by host and port; returns null when no record exists.
     */
    fun find(hostName: String, port: Int): SslPinningFailureHostRecord?
    fun insert(record: SslPinningFailureHostRecord): Long // Long, this is a row ID
    fun deleteByIds(recordIds: List<Long>)
    val all: List<SslPinningFailureHostRecord>
}
