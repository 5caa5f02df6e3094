/*
 * Room entity for one pinned host, with its pin source and pin version stored as integers through
 * PinConverter; the row id is generated on insert.
 */
package com.lanrilor.storage.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "CertificatePinningHost")
class HostRecord(
    @ColumnInfo(name = "host")
    val host: String,
    @ColumnInfo(name = "pin_source")
    val pinSource: PinSource? = PinSource.DS,
    @ColumnInfo(name = "pin_version")
    val pinVersion: PinVersion = PinVersion.V1
) {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long = 0

    /**
     * Ignores id, so an unsaved record equals its stored copy when host, source and version all
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HostRecord) return false

        if (host != other.host) return false
        if (pinSource != other.pinSource) return false
        if (pinVersion != other.pinVersion) return false

        return true
    }

    /**
     * Built from the same three fields as equals and likewise ignores id.
     */
    override fun hashCode(): Int {
        var result = host.hashCode()
        result = 31 * result + (pinSource?.hashCode() ?: 0)
        result = 31 * result + pinVersion.hashCode()
        return result
    }

    override fun toString(): String {
        return "HostRecord(host=$host, pinSource=$pinSource, pinVersion=$pinVersion)"
    }
}
