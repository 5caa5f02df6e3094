package com.lanrilor.storage.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanrilor.storage.entity.HostRecord

@Dao
interface HostRecordDao {
    /**
     * Inserting a host that already exists aborts because of the unique index on host; the return
     * value is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(hosts: HostRecord): Long

    @Query("SELECT * FROM host")
    fun getAll(): List<HostRecord>

    @Query("SELECT * FROM host WHERE host IN (:hosts)")
    fun findByHosts(hosts: List<String>): List<HostRecord>

    /**
     * Declared non-null, so a host with no row here has no HostRecord to return.
     */
    @Query("SELECT * FROM host WHERE host = :host")
    fun findByHost(host: String): HostRecord

    @Query("DELETE FROM host")
    fun deleteAll()

    /**
     * Matches on the primary key, so id must be set; the CASCADE foreign key removes that host's
     * certificates too.
     */
    @Delete
    fun delete(host: HostRecord)
}
