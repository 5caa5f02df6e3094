package com.lanrilor.certpinning

import com.lanrilor.storage.databases.UnSecureDB
import org.koin.java.KoinJavaComponent

/**
 * Management of ssl pinning failures data records in the local DB.
 *
 */
class SslPinningFailureRepository {
    /**
     * Resolved on every access rather than cached.
     */
    private val database: UnSecureDB get() = KoinJavaComponent.get(UnSecureDB::class.java)

    /**
     * @return the pending events (those which have not been acknowledged yet),
     * or an empty list if there's no pending event
     */
    val pendingEvents: List<SSLPinningFailureEvent>
        get() {
            val recordDao = database.failureRecordDao
            val timesDAO = database.failureEventDao
            val events = mutableListOf<SSLPinningFailureEvent>()

            // Reading pending events also prunes host records that have no failure times left.
            val failureRecords = recordDao.all

            val recordsWithNoEvents = mutableListOf<Long>()
            failureRecords.forEach {
                // Host records with no failure times are collected and deleted in a single batch
                // after the loop.
                val failureTimes = timesDAO.findEventsByRecord(it.id)
                if (failureTimes.isNotEmpty())
                    events.add(SSLPinningFailureEvent(it, failureTimes))
                else
                    recordsWithNoEvents.add(it.id)


            }
            if (recordsWithNoEvents.isNotEmpty())
                recordDao.deleteByIds(recordsWithNoEvents)

            return events
        }

    /**
     * Record a pinning failure associated with this host record.
     * @return true if this record was recorded, false if it was not
     */
    fun isRecentFailure(record: SslPinningFailureHostRecord): Boolean {
        // Despite its name, this stores a failure time and returns whether the insert succeeded.
        val recordsDao = database.failureRecordDao
        val failureDao = database.failureEventDao

        val existingRecord = recordsDao.find(record.hostName, record.port)
        // We need a host record this is currently in the DB to then record a failure time
        if (existingRecord == null) {
            // A new host record is inserted first so the failure time can reference its row ID.
            val result = recordsDao.insert(record)

            // If we managed to record this
            if (result > 0)
                // Record the new host record, we've inserted this so use the result as the ID.
                return failureDao.insert(SSLPinningFailureTime(result, System.currentTimeMillis())) > 0
            return false
        } else {
            // This host record is already in the database, record the failure time.
            return failureDao.insert(SSLPinningFailureTime(existingRecord.id, System.currentTimeMillis())) > 0
        }
    }

    fun acknowledgeEvents(pendingEvents: List<SSLPinningFailureEvent>) {
        val failureDao = database.failureEventDao

        // Deletes only the failure times; the emptied host records are removed on the next
        // pendingEvents read.
        val ids = pendingEvents.flatMap { it.getTimestamps().map { it.id } }
        failureDao.deleteByIds(ids)
    }

    fun purgeOlderThan(days: Int) {
        val failureDao = database.failureEventDao

        // Days are widened to Long before multiplying to avoid Int overflow; e.g. 30 days gives
        // 2,592,000,000 ms.
        val expiryInMillis = System.currentTimeMillis() - days.toLong() * 24 * 60 * 60 * 1000
        failureDao.deleteOlderThan(expiryInMillis)
    }
}
