/*
 * Keeps one SCEP enrollment record per identifier in a content-provider table, together with the
 * state of pending retries. saveEnrollment writes the request settings and replaces any earlier
 * row for that identifier. recordPendingAttempt increments the attempt count, stamps the time and
 * stores the chain and key. The retry and limit queries compare those columns against the
 * companion's attempt limit and delay. clearPendingInfo resets only the pending columns, while
 * deleteEnrollment removes the whole row. The companion also holds the schema for new and legacy
 * tables and the statement that upgrades a legacy table.
 */
package com.lanrilor.storage

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.text.TextUtils
import com.lanrilor.sdk.certificate.scep.SCEPEnrollmentDataModel
import com.lanrilor.sdk.certificate.scep.SCEPPendingInfo
import com.lanrilor.sdk.context.SDKContext

open class ScepEnrollmentStore(sdkContext: SDKContext) {

    private val tableUri = Uri.parse("content://" + sdkContext.context.packageName + ".securepreferences").buildUpon()
        .appendPath("scepEnrollmentInfoTable").build()
    private val contentResolver = sdkContext.context.contentResolver

    /**
     * Optional fields are omitted when unset so the schema defaults apply. For example, a key size
     * of 0 is stored as 2048, and an empty key type is stored as 'RSA'. Because UNIQUE(identifier)
     * ON CONFLICT REPLACE deletes the old row, saving again for an identifier also drops its
     * pending columns back to NULL.
     */
    open fun saveEnrollment(
        identifier: String,
        scepEnrollmentDataModel: SCEPEnrollmentDataModel,
        shouldStoreIdentityCertToKeystore: Boolean
    ): Boolean {
        val contentValues = ContentValues().apply {
            put("identifier", identifier)
            put("scep_enrollment_url", scepEnrollmentDataModel.getEnrollmentUrl())
            put("scep_challenge", scepEnrollmentDataModel.getChallenge())
            put("scep_subject_name", scepEnrollmentDataModel.getSubjectName())
            put("scep_alternative_name", scepEnrollmentDataModel.getSubjectAlternativeName())
            put("scep_keyusage_flags", scepEnrollmentDataModel.getKeyUsageFlags())
            if (scepEnrollmentDataModel.getKeySize() > 0) {
                put("scep_key_size", scepEnrollmentDataModel.getKeySize())
            }
            if (!TextUtils.isEmpty(scepEnrollmentDataModel.getKeyType())) {
                put("scep_key_type", scepEnrollmentDataModel.getKeyType())
            }
            // Only the false case is written. True relies on the column default of 1.
            if (!shouldStoreIdentityCertToKeystore) {
                put("scep_store_to_keystore", 0)
            }
        }
        val uri = contentResolver.insert(tableUri, contentValues)
        return uri != null && ContentUris.parseId(uri) > 0
    }

    /**
     * Returns how long until the next attempt is allowed; a negative result means the time has
     * already passed. Example: timestamp 100000 and a 5-second delay make the attempt due at
     * 105000, so at a current time of 103000 the result is 2000. The result is 0 when there is no
     * row or no cursor.
     */
    open fun getMillisUntilRetry(identifier: String): Long {
        val cursor = contentResolver.query(
            tableUri, arrayOf("scep_pending_last_attempt_timestamp"),
            "identifier = ?", arrayOf(identifier), null
        ) ?: return 0
        return cursor.use {
            if (it.moveToNext()) {
                val timeColumn = it.getColumnIndex("scep_pending_last_attempt_timestamp")
                val timestamp = it.getLong(timeColumn)

                // retryDelaySeconds is a Long, so the product is computed in Long arithmetic.
                val nextAttemptDue = timestamp + (1000 * retryDelaySeconds)
                nextAttemptDue - System.currentTimeMillis()
            } else 0
        }
    }

    /**
     * Also true when no enrollment exists, because getMillisUntilRetry then returns 0.
     */
    open fun isRetryDue(identifier: String): Boolean {
        return getMillisUntilRetry(identifier) <= 0
    }

    /**
     * Reads the current count and writes count + 1 together with the current time, the chain and
     * the key. The chain and key replace whatever an earlier attempt stored. Returns false when no
     * row has this identifier.
     */
    open fun recordPendingAttempt(identifier: String, pendingInfo: SCEPPendingInfo): Boolean {
        var rowsUpdated = 0
        val cursor = contentResolver.query(
            tableUri, arrayOf("scep_pending_attempt_count"),
            "identifier = ?", arrayOf(identifier), null
        )
        cursor?.use {
            // Identifier is unique, so this loop runs at most once, and the update targets that
            // same row.
            while (it.moveToNext()) {
                val attemptCountColumn = it.getColumnIndex("scep_pending_attempt_count")
                val attemptCount = it.getInt(attemptCountColumn)
                val contentValues = ContentValues().apply {
                    put("scep_pending_attempt_count", attemptCount + 1)
                    put("scep_pending_last_attempt_timestamp", System.currentTimeMillis())
                    // The certificate chain is stored as one string joined by "@"
                    put("scep_cert_chain", pendingInfo.getCertificateChain().joinToString("@"))
                    put("scep_private_key", pendingInfo.getPrivateKey())
                }
                rowsUpdated = contentResolver.update(tableUri, contentValues, "identifier = ?", arrayOf(identifier))
            }
        }
        return rowsUpdated > 0
    }

    /**
     * A missing enrollment also counts as reaching the limit, because getRemainingAttempts returns
     * 0 for it.
     */
    open fun isAttemptLimitReached(identifier: String): Boolean {
        return getRemainingAttempts(identifier) <= 0
    }

    /**
     * Example: with a stored count of 3 and a limit of 10 this returns 7. A count of 10 or more
     * returns 0 or less. No row or no cursor also gives 0.
     */
    open fun getRemainingAttempts(identifier: String): Int {
        val cursor = contentResolver.query(
            tableUri, arrayOf("scep_pending_attempt_count"),
            "identifier = ?", arrayOf(identifier), null
        ) ?: return 0
        return cursor.use {
            if (it.moveToNext()) {
                val attemptCountColumn = it.getColumnIndex("scep_pending_attempt_count")
                val attemptCount = it.getInt(attemptCountColumn)
                maxPendingAttempts - attemptCount
            } else 0
        }
    }

    /**
     * The empty strings make hasPrivateKey return false afterwards. getPendingInfo then returns a
     * chain of one empty string, since "".split("@") yields [""]. A timestamp of 0 makes a retry
     * due at once.
     */
    open fun clearPendingInfo(identifier: String): Boolean {
        val contentValues = ContentValues().apply {
            put("scep_pending_attempt_count", 0)
            put("scep_pending_last_attempt_timestamp", 0)
            put("scep_cert_chain", "")
            put("scep_private_key", "")
        }
        val rowsUpdated = contentResolver.update(tableUri, contentValues, "identifier = ?", arrayOf(identifier))
        return rowsUpdated > 0
    }

    /**
     * The keystore flag is not part of the model and is read through isStoredToKeystore. Values
     * the caller left unset come back as the schema defaults, such as 2048 and "RSA".
     */
    open fun getEnrollment(identifier: String): SCEPEnrollmentDataModel? {
        val cursor = contentResolver.query(
            tableUri, arrayOf(
                "scep_enrollment_url",
                "scep_challenge",
                "scep_subject_name",
                "scep_alternative_name",
                "scep_keyusage_flags",
                "scep_key_size",
                "scep_key_type",
            ),
            "identifier = ?", arrayOf(identifier), null
        ) ?: return null
        return cursor.use {
            if (it.moveToNext()) {
                val enrollmentUrlColumn = it.getColumnIndex("scep_enrollment_url")
                val challengeColumn = it.getColumnIndex("scep_challenge")
                val subjectNameColumn = it.getColumnIndex("scep_subject_name")
                val altNameColumn = it.getColumnIndex("scep_alternative_name")
                val keyUsageFlagsColumn = it.getColumnIndex("scep_keyusage_flags")
                val keySizeColumn = it.getColumnIndex("scep_key_size")
                val keyTypeColumn = it.getColumnIndex("scep_key_type")
                SCEPEnrollmentDataModel
                    .Builder(
                        it.getString(enrollmentUrlColumn),
                        it.getString(challengeColumn),
                        it.getString(subjectNameColumn)
                    )
                    .setSubjectAlternativeName(it.getString(altNameColumn))
                    .setKeySize(it.getInt(keySizeColumn))
                    .setKeyType(it.getString(keyTypeColumn))
                    .setKeyUsageFlags(it.getInt(keyUsageFlagsColumn))
                    .build()
            } else null
        }
    }

    /**
     * Returns null when there is no row, and also when the chain column is NULL, as on a freshly
     * saved enrollment. Example: a stored "A@B" becomes ["A", "B"].
     */
    open fun getPendingInfo(identifier: String): SCEPPendingInfo? {
        val cursor = contentResolver.query(
                tableUri, arrayOf("scep_cert_chain", "scep_private_key"),
                "identifier = ?", arrayOf(identifier), null
            ) ?: return null
        return cursor.use {
            if (it.moveToNext()) {
                val certificateChainColumn = it.getColumnIndex("scep_cert_chain")
                // return@use ends the use block with null, and the cursor is still closed.
                val rawCertChain = it.getString(certificateChainColumn) ?: return@use null
                val certificateChain: List<String> = rawCertChain.split("@")
                val privateKeyColumn = it.getColumnIndex("scep_private_key")
                val privateKey = it.getString(privateKeyColumn)
                SCEPPendingInfo(certificateChain, privateKey)
            } else null
        }
    }

    open fun deleteEnrollment(identifier: String): Boolean {
        val rowsDeleted = contentResolver.delete(tableUri, "identifier = ?", arrayOf(identifier))
        return rowsDeleted > 0
    }

    /**
     * A NULL key and an empty string both count as no key.
     */
    open fun hasPrivateKey(identifier: String): Boolean {
        val cursor = contentResolver.query(tableUri, arrayOf("scep_private_key"),
            "identifier = ?", arrayOf(identifier), null
        ) ?: return false
        return cursor.use {
            if (it.moveToNext()) {
                val hasPrivateKeyColumn = it.getColumnIndex("scep_private_key")
                !TextUtils.isEmpty(it.getString(hasPrivateKeyColumn))
            } else false
        }
    }

    /**
     * Only a stored value of exactly 1 counts as true.
     */
    open fun isStoredToKeystore(identifier: String): Boolean {
        val cursor = contentResolver.query(
            tableUri, arrayOf("scep_store_to_keystore"),
            "identifier = ?", arrayOf(identifier), null
        ) ?: return false
        return cursor.use {
            if (it.moveToNext()) {
                val keyTypeColumn = it.getColumnIndex("scep_store_to_keystore")
                val value = it.getInt(keyTypeColumn)
                value == 1
            } else false
        }
    }

    companion object {

        /**
         * ON CONFLICT REPLACE keeps at most one row per identifier, which the single-row reads in
         * this class depend on.
         */
        const val CREATE_TABLE_SQL = "create table scepEnrollmentInfoTable(\n" +
                "                        _id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "                        identifier TEXT NOT NULL, \n" +
                "                        scep_enrollment_url TEXT NOT NULL, \n" +
                "                        scep_challenge TEXT NOT NULL, \n" +
                "                        scep_subject_name TEXT NOT NULL, \n" +
                "                        scep_alternative_name TEXT NOT NULL, \n" +
                "                        scep_keyusage_flags INTEGER DEFAULT 0, \n" +
                "                        scep_key_size INTEGER DEFAULT 2048, \n" +
                "                        scep_key_type TEXT NOT NULL DEFAULT 'RSA', \n" +
                "                        scep_pending_attempt_count INTEGER, \n" +
                "                        scep_pending_last_attempt_timestamp INTEGER, \n" +
                "                        scep_cert_chain TEXT, \n" +
                "                        scep_private_key TEXT, \n" +
                "                        scep_store_to_keystore INTEGER DEFAULT 1, \n" +
                "                        UNIQUE(identifier) ON CONFLICT REPLACE);"

        /**
         * Matches CREATE_TABLE_SQL except that it lacks scep_store_to_keystore.
         * UPGRADE_SQL_STATEMENTS adds that column with default 1, so existing rows read as stored
         * to the keystore.
         */
        @JvmField
        val CREATE_TABLE_SQL_LEGACY = "create table scepEnrollmentInfoTable(\n" +
                "                        _id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "                        identifier TEXT NOT NULL, \n" +
                "                        scep_enrollment_url TEXT NOT NULL, \n" +
                "                        scep_challenge TEXT NOT NULL, \n" +
                "                        scep_subject_name TEXT NOT NULL, \n" +
                "                        scep_alternative_name TEXT NOT NULL, \n" +
                "                        scep_keyusage_flags INTEGER DEFAULT 0, \n" +
                "                        scep_key_size INTEGER DEFAULT 2048, \n" +
                "                        scep_key_type TEXT NOT NULL DEFAULT 'RSA', \n" +
                "                        scep_pending_attempt_count INTEGER, \n" +
                "                        scep_pending_last_attempt_timestamp INTEGER, \n" +
                "                        scep_cert_chain TEXT, \n" +
                "                        scep_private_key TEXT, \n" +
                "                        UNIQUE(identifier) ON CONFLICT REPLACE);"

        @JvmField
        val UPGRADE_SQL_STATEMENTS =
            arrayOf("ALTER TABLE scepEnrollmentInfoTable ADD COLUMN scep_store_to_keystore INTEGER DEFAULT 1;")

        //#region Pending failed attempt configuration
        private var maxPendingAttempts = 10

        /**
         * A value of 5 gives a 5000 ms wait in getMillisUntilRetry. maxPendingAttempts (10) is the
         * total that getRemainingAttempts subtracts the stored count from.
         */
        private var retryDelaySeconds = 5L
        //#endregion
    }
}
