package com.lanrilor.storage.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.ForeignKey.CASCADE
import androidx.room.Ignore
import androidx.room.Index

@Entity(tableName = "certificate",
    indices = [
        Index(value = ["pin"], unique = true)
    ],
    primaryKeys = ["host_id", "pin"],
    foreignKeys = [
        ForeignKey(
            entity = HostRecord::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("host_id"),
            onDelete = CASCADE,
            onUpdate = CASCADE
        )
    ]
)
/**
 * One row per (host, pin), but the unique index on pin alone also stops the same pin being stored
 * under two hosts.
 */
data class CertificateRecord(
    @ColumnInfo(name = "host_id")
    val hostId: Long,
    val pin: String,
    var certificate: ByteArray?
) {

    //The text only form of the pin.
    @get:Ignore
    val pinText
        get() = pin

    //The binary form of the certificate.
    @get:Ignore
    val certificateData
        get() = certificate

    // Declared outside the constructor, so equals and hashCode ignore it and two records differing
    // only in updatedAt compare equal.
    @field:ColumnInfo(name = "updated_at")
    var updatedAt : Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CertificateRecord) return false

        if (hostId != other.hostId) return false
        if (pin != other.pin) return false
        // ByteArray compares by reference here, so two records with equal certificate bytes in
        // separate arrays are not equal, while hashCode hashes the contents.
        if (certificate != other.certificate) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hostId.hashCode()
        result = 31 * result + pin.hashCode()
        // A null certificate contributes 0 to the hash.
        result = 31 * result + (certificate?.contentHashCode() ?: 0)
        return result
    }
}
