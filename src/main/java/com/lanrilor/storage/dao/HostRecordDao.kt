/*
 * Room data access for the CertificatePinningHost table, one row per host with its pin source and
 * version; these rows are parents of the pin rows, so pins are removed before hosts.
 */
package com.lanrilor.storage.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanrilor.storage.entity.HostRecord

@Dao
interface HostRecordDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(hosts: HostRecord): Long

    @Query("SELECT * FROM CertificatePinningHost")
    fun getAll(): List<HostRecord>

    @Query("SELECT * FROM CertificatePinningHost WHERE host IN (:hosts)")
    fun findByHosts(hosts: List<String>): List<HostRecord>

    @Query("SELECT * FROM CertificatePinningHost WHERE host = :host")
    fun findByHost(host: String): HostRecord

    @Update
    fun update(host: HostRecord): Int

    /**
     * As with delete, the pin table must be emptied first, since each pin row references a host.
     */
    @Query("DELETE FROM CertificatePinningHost")
    fun deleteAll()

    /**
     * Matches on the primary key, so id must be set; the host's certificates must be deleted first.
     */
    @Delete
    fun delete(host: HostRecord)
}
