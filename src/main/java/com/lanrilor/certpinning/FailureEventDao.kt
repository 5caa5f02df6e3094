package com.lanrilor.certpinning

/** DAO for SSL Pinning Failure times
 */
interface FailureEventDao {

    /**
     * Returns an empty list when the record has no failure times.
     */
    fun findEventsByRecord(id: Long): MutableList<SSLPinningFailureTime>
    fun deleteByIds(ids: List<Long>)
    fun insert(timesDAO: SSLPinningFailureTime): Long
    /**
     * Deletes failure times strictly older than the given epoch millis.
     */
    fun deleteOlderThan(time: Long)
}
