/*
 * Room data access for the CertificatePinningKeys table, whose rows tie one pin and optional
 * certificate bytes to a host row through host_id; deleteByHostId clears one host's pins before
 * that host is deleted.
 */
package com.lanrilor.storage.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanrilor.storage.entity.CertificateRecord

@Dao
interface CertificateRecordDao {

    /**
     * A constraint conflict aborts the insert and throws rather than replacing the row; on success
     * the generated _id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(certificate: CertificateRecord): Long

    @Update
    fun update(certificate: CertificateRecord): Int

    @Query("SELECT * FROM CertificatePinningKeys WHERE `key` IN (:pins)")
    fun findByPins(pins: List<String>): List<CertificateRecord>

    @Query("SELECT * FROM CertificatePinningKeys WHERE host_id IN (:hostIds)")
    fun findByHostIds(hostIds: List<Long>): List<CertificateRecord>

    @Query("DELETE FROM CertificatePinningKeys WHERE host_id = :hostId")
    fun deleteByHostId(hostId: Long): Int

    @Delete
    fun delete(certificate: CertificateRecord): Int

    @Query("DELETE FROM CertificatePinningKeys")
    fun deleteAll()
}
