/*
 * Represents one certificate's revocation result, with times in epoch milliseconds, and converts
 * it to and from two other forms. The nested Envelope carries the same result with its dates as
 * text in a fixed GMT pattern. The secondary constructor parses an Envelope into milliseconds, and
 * toEnvelope formats them back. fromCursor builds a result from the current database row.
 * formatTimestamp and parseTimestamp link text and milliseconds, and both treat 0 as no time.
 */
package com.lanrilor.revocationcheck

import android.database.Cursor
import android.text.TextUtils
import androidx.annotation.Keep
import com.lanrilor.util.AppLogger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

open class RevocationCheckResponse(
    open val certSubject: String,
    open val validUntil: Long,
    open val revokedAt: Long,
    open val status: Int,
    open val isVerified: Boolean,
    open val isNonceVerified: Boolean,
    open val usagePolicy: CertificateUsagePolicy
) {
    /**
     * Until they are set, the dates are null, status is 2 and both flags are false.
     */
    @Keep
    open class Envelope(open val certSubject: String) {
        open var revokedAt: String? = null
        open var validUntil: String? = null
        open var status: Int = 2
        open var verified: Boolean = false
        open var nonceVerified: Boolean = false

        /**
         * Every assignment logs a warning before storing the value.
         */
        open var createdAt: String? = null
            get() = field
            set(createdAt) {
                AppLogger.warnWithTag(TAG, "Created revocation response")
                field = createdAt
            }

        companion object {
            private const val TAG = "Envelope"
            /**
             * Text is formatted and parsed in GMT with US month names, and this one instance is
             * shared by every format and parse call.
             */
            private val DATE_FORMAT = SimpleDateFormat("MMM dd HH:mm:ss yyyy", Locale.US)

            init {
                DATE_FORMAT.timeZone = TimeZone.getTimeZone("GMT")
            }

            val dateFormat: SimpleDateFormat
                get() {
                    return DATE_FORMAT
                }
        }
    }

    /**
     * A null usage policy becomes an empty-built CertificateUsagePolicy, so usagePolicy is never
     * null after this constructor.
     */
    constructor(envelope: Envelope, usagePolicy: CertificateUsagePolicy?, ttlInDays: Int) : this(
            envelope.certSubject, computeValidUntil(envelope.validUntil, ttlInDays),
            parseTimestamp(envelope.revokedAt), envelope.status, envelope.verified,
            envelope.nonceVerified, usagePolicy ?: CertificateUsagePolicy.Builder().build()
    )

    /**
     * The envelope carries no usage policy and no createdAt, and a zero revokedAt or validUntil
     * becomes an empty string.
     */
    open fun toEnvelope(): Envelope {
        val envelope = Envelope(certSubject)
        envelope.revokedAt = formatTimestamp(revokedAt)
        envelope.validUntil = formatTimestamp(validUntil)
        envelope.status = status
        envelope.verified = isVerified
        envelope.nonceVerified = isNonceVerified
        return envelope
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RevocationCheckResponse) {
            return false
        }
        if (certSubject != other.certSubject) return false
        if (validUntil != other.validUntil) return false
        if (revokedAt != other.revokedAt) return false
        if (status != other.status) return false
        if (isVerified != other.isVerified) return false
        if (isNonceVerified != other.isNonceVerified) return false
        return usagePolicy == other.usagePolicy
    }

    /**
     * Uses the same seven fields as equals, so equal responses hash alike.
     */
    override fun hashCode(): Int {
        var result = certSubject.hashCode()
        result = 31 * result + validUntil.hashCode()
        result = 31 * result + revokedAt.hashCode()
        result = 31 * result + status
        // Booleans contribute 1 or 0
        result = 31 * result + (if (isVerified) 1 else 0)
        result = 31 * result + (if (isNonceVerified) 1 else 0)
        result = 31 * result + usagePolicy.hashCode()
        return result
    }

    override fun toString(): String {
        // The value labelled ttl is validUntil in epoch milliseconds.
        return "RevocationCheckResponse(certSubject=$certSubject, ttl=$validUntil, revokedAt=$revokedAt, status=$status, verified=$isVerified, nonceVerified=$isNonceVerified, usagePolicy=$usagePolicy)"
    }

    companion object {
        fun fromCursor(cursor: Cursor): RevocationCheckResponse {
            // use closes the cursor after the current row is read, so the caller must position the
            // cursor first and cannot use it afterwards. The row has no revocation time, so
            // revokedAt is always 0, and a flag column holding anything other than 1 reads as
            // false.
            cursor.use {
                val flag = cursor.getInt(cursor.getColumnIndex("usagePolicyErrors"))
                val usagePolicyBuilder = CertificateUsagePolicy.Builder()
                usagePolicyBuilder.addFlag(flag)
                val usagePolicy = usagePolicyBuilder.build()
                val certSubject = cursor.getString(cursor.getColumnIndex("subject"))
                val validUntil = cursor.getLong(cursor.getColumnIndex("nextUpdate"))
                val status = cursor.getInt(cursor.getColumnIndex("revocationStatus"))
                val isVerified = cursor.getInt(cursor.getColumnIndex("responseVerification")) == 1
                val isNonceVerified = cursor.getInt(cursor.getColumnIndex("nonceVerified")) == 1
                return RevocationCheckResponse(
                    certSubject,
                    validUntil,
                    0L,
                    status,
                    isVerified,
                    isNonceVerified,
                    usagePolicy
                )
            }
        }

        // A positive TTL wins; otherwise the envelope's date is used, or seven days from now
        fun computeValidUntil(validUntil: String?, ttlInDays: Int): Long {
            // Example: a TTL of 3 gives now plus three days, whatever the envelope says. A TTL of
            // 0 with no date gives now plus seven days. A TTL of 0 with an unreadable date gives
            // 0, because parseTimestamp returns 0 on failure. The seven days are added before the
            // date check and are discarded when a date is present.
            val validUntilDate = Calendar.getInstance()
            if (ttlInDays > 0) {
                validUntilDate.add(Calendar.DATE, ttlInDays)
            } else {
                validUntilDate.add(Calendar.DATE, 7)
                if (validUntil != null && !validUntil.isEmpty()) {
                    return parseTimestamp(validUntil)
                }
            }
            return validUntilDate.getTimeInMillis()
        }

        private fun formatTimestamp(timestamp: Long?): String {
            // Null and 0 both format as an empty string, which parseTimestamp turns back into 0.
            if (timestamp != null && timestamp != 0L) {
                val timestampAsCal: Calendar = Calendar.getInstance()
                timestampAsCal.setTimeInMillis(timestamp)
                return Envelope.dateFormat.format(timestampAsCal.getTime())
            }
            return ""
        }

        private fun parseTimestamp(timestamp: String?): Long {
            // Null or empty text gives 0, and a ParseException is logged and also gives 0, so 0
            // stands for both missing and unreadable text.
            if (TextUtils.isEmpty(timestamp)) {
                return 0L
            }
            try {
                val timestampAsCal: Calendar = Calendar.getInstance()
                timestampAsCal.setTime(Envelope.dateFormat.parse(timestamp))
                return timestampAsCal.getTimeInMillis()
            } catch (e: ParseException) {
                AppLogger.warnWithTagAndThrowable(
                    "RevocationCheckResponse",
                    "Invalid date string",
                    e
                )
                return 0L
            }
        }
    }
}
