package com.lanrilor.storage.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "CertificatePinningKeys",
    foreignKeys = [
        ForeignKey(
            entity = HostRecord::class,
            parentColumns = arrayOf("_id"),
            childColumns = arrayOf("host_id")
        )
    ]
)
/**
 * One row per pin of a host; the row id lives in updatedAt (column _id).
 */
data class CertificateRecord(
    @ColumnInfo(name = "host_id")
    val hostId: Long,
    @ColumnInfo(name = "key")
    val pin: String,
    @ColumnInfo(name = "cert")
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
    @PrimaryKey(autoGenerate = true)
    @field:ColumnInfo(name = "_id")
    var updatedAt : Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CertificateRecord) return false

        if (hostId != other.hostId) return false
        if (pin != other.pin) return false
        // Certificate bytes compare by content, matching hashCode.
        if (!(certificate contentEquals other.certificate)) return false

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
