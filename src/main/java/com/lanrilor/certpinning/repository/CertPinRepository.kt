/*
 * Declares the storage operations for certificate pinning: host records, and certificate records
 * looked up by host id or pin; the vararg finders accept any number of keys and return the matches
 * as a list.
 */
package com.lanrilor.certpinning.repository

import com.lanrilor.storage.entity.CertificateRecord
import com.lanrilor.storage.entity.HostRecord

interface CertPinRepository {
    fun getAllHosts(): List<HostRecord>
    fun findHost(hostname: String): HostRecord?
    fun clear()
    fun findHosts(vararg hostList: String): List<HostRecord>
    fun insertEntry(value: CertificateRecord): Long
    fun insertHost(value: HostRecord): Long
    fun findEntriesByHostIds(vararg hostIds: Long): List<CertificateRecord>
    fun findEntriesByPins(vararg pins: String): List<CertificateRecord>
    fun deleteEntry(value: CertificateRecord): Int
    fun updateEntry(value: CertificateRecord): Int
    fun deleteEntriesByHostId(hostId: Long): Int
    fun replaceHost(record: HostRecord)
}
