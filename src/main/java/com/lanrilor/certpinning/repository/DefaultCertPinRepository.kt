/*
 * Implements the pinning repository over an injected database, sending host operations to its
 * storageDao and certificate operations to its secureStorageDao. Vararg keys are turned into lists
 * for the DAO queries, and insertHost recovers from a duplicate insert by returning the stored
 * host's id.
 */
package com.lanrilor.certpinning.repository

import android.database.sqlite.SQLiteConstraintException
import com.lanrilor.storage.databases.UnSecureDB
import com.lanrilor.storage.entity.CertificateRecord
import com.lanrilor.storage.entity.HostRecord
import com.lanrilor.util.AppLogger
import org.koin.java.KoinJavaComponent

class DefaultCertPinRepository : CertPinRepository {

    /**
     * Resolved from Koin on every access rather than held in a field.
     */
    private val database: UnSecureDB
        get() = KoinJavaComponent.get(UnSecureDB::class.java)

    override fun getAllHosts(): List<HostRecord> = database.storageDao.getAll()

    override fun findHost(hostname: String): HostRecord? = database.storageDao.findByHost(hostname)

    override fun findHosts(vararg hostList: String): List<HostRecord> = database.storageDao.findByHosts(hostList.toList())

    override fun insertEntry(value: CertificateRecord): Long = database.secureStorageDao.insert(value)

    /**
     * If no stored row for the host is found after the constraint failure, the original exception
     * is rethrown.
     */
    override fun insertHost(value: HostRecord): Long {
        return try {
            database.storageDao.insert(value)
        } catch (e: SQLiteConstraintException) {
            AppLogger.warn("DefaultCertPinRepository", "Duplicated detected re-querying.")
            // The host already exists: return the id of the stored record instead
            findHost(value.host)?.id ?: throw e
        }
    }

    override fun findEntriesByHostIds(vararg hostIds: Long): List<CertificateRecord> = database.secureStorageDao.findByHostIds(hostIds.toList())

    override fun findEntriesByPins(vararg pins: String): List<CertificateRecord> = database.secureStorageDao.findByPins(pins.toList())

    override fun deleteEntry(value: CertificateRecord): Int = database.secureStorageDao.delete(value)

    override fun updateEntry(value: CertificateRecord): Int = database.secureStorageDao.update(value)

    override fun deleteEntriesByHostId(hostId: Long): Int = database.secureStorageDao.deleteByHostId(hostId)

    /**
     * Drops the host's certificate records first and then overwrites the host row, so the host
     * keeps its id but loses its old pins.
     */
    override fun replaceHost(record: HostRecord) {
        deleteEntriesByHostId(record.id)
        database.storageDao.update(record)
    }
    
    override fun clear() {
        // Fetched once so both deletes go to the same instance; certificate records, which carry
        // host ids, are cleared before the hosts.
        val db = database
        db.secureStorageDao.deleteAll()
        db.storageDao.deleteAll()
    }
}
