/*
 * Records which uses each certificate qualifies for, in two tables reached through a content
 * provider at the app package name plus ".securepreferences". One table holds a row per alias and
 * identifier pair, and the other links that row's _id to usage codes. addCertificateAlias must
 * create the pair's row before saveCertificateUsages can find its _id. saveCertificateUsages then
 * tests the X.509 certificate and bulk-inserts one usage row for each test that passes. The query
 * methods read back (id, identifier, alias) triples by usage or by identifier, and
 * deleteCertificate removes a certificate's usage rows before its own row.
 */
package com.lanrilor.storage

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.util.CertificateUtils
import java.security.cert.Certificate
import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate

class CertificateStore(sdkContext: SDKContext) {

    /**
     * Both URIs use the same authority, and the last path segment selects the table.
     */
    private val certificateTableUri = Uri.parse("content://" + sdkContext.context.packageName + ".securepreferences").buildUpon().appendPath("certificateTable").build()
    private val usageTableUri = Uri.parse("content://" + sdkContext.context.packageName + ".securepreferences").buildUpon().appendPath("certificateUsageTable").build()
    private val contentResolver = sdkContext.context.contentResolver

    companion object {

        /**
         * ON CONFLICT IGNORE keeps the existing row when the same alias and identifier pair is
         * inserted again. SQLite treats NULLs as distinct in UNIQUE, so several rows with the same
         * identifier and a null alias can coexist.
         */
        const val CREATE_CERTIFICATE_TABLE = "create table certificateTable(\n" +
                "                        _id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "                        alias TEXT, \n" +
                "                        identifier  TEXT NOT NULL, \n" +
                "                        UNIQUE(alias,identifier) ON CONFLICT IGNORE);"

        /**
         * ON CONFLICT REPLACE means saving a usage that a certificate already has replaces the old
         * row rather than adding a duplicate.
         */
        const val CREATE_CERTIFICATE_USAGE_TABLE = "create table certificateUsageTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "                        usage INTEGER NOT NULL, \n" +
                "                        certid INTEGER NOT NULL, \n" +
                "                        UNIQUE(certid,usage) ON CONFLICT REPLACE, \n" +
                "                        FOREIGN KEY(certid) REFERENCES certificateTable(_id));"
    }

    /**
     * Returns false when no row matches the identifier and alias, or when the certificate passes
     * none of the checks. A certificate that is not X.509 fails the cast with ClassCastException.
     */
    @Throws(CertificateParsingException::class)
    fun saveCertificateUsages(identifier: String, alias: String?, certificate: Certificate): Boolean {
        var certId = findCertificateId(identifier, alias)
        // AUTOINCREMENT ids start at 1, so a value above 0 separates a found row from the -1 that
        // findCertificateId returns on a miss.
        if (certId > 0) {
            val certificateUsageValues = ArrayList<ContentValues>()
            val cert = certificate as X509Certificate
            val checker = CertificateUsageChecker
            if (checker.hasTlsUsage(cert)) {
                certificateUsageValues.add(buildUsageValues(certId, SDKKeyStore.CertificateUsage.AUTHENTICATION_CERTIFICATE.value))
            }
            if (checker.canEncrypt(cert)) {
                certificateUsageValues.add(buildUsageValues(certId, SDKKeyStore.CertificateUsage.ENCRYPTION_CERTIFICATE.value))
            }
            if (checker.canSign(cert)) {
                certificateUsageValues.add(buildUsageValues(certId, SDKKeyStore.CertificateUsage.SIGNING_CERTIFICATE.value))
            }
            // The checks are independent, so one certificate can receive several usages. For
            // example, a CA certificate that can also sign gets two rows.
            if (CertificateUtils().isCaCertificate(cert)) {
                certificateUsageValues.add(buildUsageValues(certId, SDKKeyStore.CertificateUsage.CA_CERTIFICATE.value))
            }
            if (certificateUsageValues.isNotEmpty()) {
                // bulkInsert returns the number of rows inserted, so any inserted row counts as
                // success.
                val rowInsert = contentResolver.bulkInsert(usageTableUri, certificateUsageValues.toTypedArray())
                return rowInsert > 0
            }
        }
        return false
    }

    /**
     * A null alias is stored as SQL NULL. Success requires a returned URI whose trailing id is
     * positive.
     */
    fun addCertificateAlias(identifier: String, alias: String?): Boolean {
        val certificateValues = ContentValues()
        certificateValues.put("alias", alias)
        certificateValues.put("identifier", identifier)
        val uri = contentResolver.insert(certificateTableUri, certificateValues)
        return uri != null && ContentUris.parseId(uri) > 0
    }

    /**
     * The set collapses an identifier stored under several aliases into one entry. It is empty
     * when the query yields no cursor.
     */
    fun getIdentifiers(): Set<String> {
        val cursor = contentResolver.query(certificateTableUri, arrayOf("identifier"), null, null ,null)
        val identifiers = HashSet<String>()
        cursor?.use {
            while (it.moveToNext()) {
                val index = it.getColumnIndex("identifier")
                val identifier = it.getString(index)
                identifiers.add(identifier)
            }
        }
        return identifiers
    }

    /**
     * Runs one certificate-table query for each matching usage row. A usage row whose certid has
     * no certificate row contributes nothing.
     */
    fun getCertificatesForUsage(certificateUsage: SDKKeyStore.CertificateUsage): List<Triple<Int, String, String>>? {
        val cursor = contentResolver.query(usageTableUri, arrayOf("certid"), "usage = ?", arrayOf(certificateUsage.value.toString()),null)
        val results = ArrayList<Triple<Int, String, String>>()
        cursor?.use { usageUriCursor ->
            while (usageUriCursor.moveToNext()) {
                val certIdIndex = usageUriCursor.getColumnIndex("certid")
                val certificateId = usageUriCursor.getInt(certIdIndex)
                val aliasCursor = contentResolver.query(certificateTableUri, arrayOf("identifier", "alias"), "_id = ?", arrayOf(certificateId.toString()), null)
                aliasCursor?.use { certificateCursor ->
                    while (certificateCursor.moveToNext()) {
                        val identifierColumn = certificateCursor.getColumnIndex("identifier")
                        val identifier = certificateCursor.getString(identifierColumn)
                        val aliasColumn = certificateCursor.getColumnIndex("alias")
                        val alias = certificateCursor.getString(aliasColumn)
                        results.add(Triple(certificateId, identifier, alias))
                    }
                }
            }
        }
        // Returns null rather than an empty list, so callers must check for null.
        return if (results.isEmpty()) null else results
    }

    /**
     * The triple's identifier is the argument passed in, not a value read from the row.
     */
    fun getCertificatesForIdentifier(identifier: String): List<Triple<Int, String, String>>? {
        val cursor = contentResolver.query(certificateTableUri, arrayOf("_id", "alias"), "identifier = ?", arrayOf(identifier), null)
        val results = ArrayList<Triple<Int, String, String>>()
        cursor?.use { certificateTableCursor ->
            while (certificateTableCursor.moveToNext()) {
                val certIdColumn = certificateTableCursor.getColumnIndex("_id")
                val certId = certificateTableCursor.getInt(certIdColumn)
                val aliasColumn = certificateTableCursor.getColumnIndex("alias")
                val alias = certificateTableCursor.getString(aliasColumn)
                results.add(Triple(certId, identifier, alias))
            }
        }
        return if (results.isEmpty()) null else results
    }

    /**
     * Usage rows are deleted first so none point at a missing certificate row. The result reflects
     * only the certificate-table delete, so an unknown id returns false.
     */
    fun deleteCertificate(certId: Int): Boolean {
        contentResolver.delete(usageTableUri, "certid = ?", arrayOf(certId.toString()))
        val rowsDeleted = contentResolver.delete(certificateTableUri, "_id = ?", arrayOf(certId.toString()))
        return rowsDeleted > 0
    }

    private fun buildUsageValues(certificate: Int, usage: Int): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("certid", certificate)
        contentValues.put("usage", usage)
        return contentValues
    }

    /**
     * Returns the _id of the first matching row, or -1 when nothing matches or the query yields no
     * cursor.
     */
    private fun findCertificateId(identifier: String, alias: String?): Int {
        var certId = -1
        // With a null alias, only rows for the identifier whose alias is null match.
        val cursor = if (alias != null) {
            val query = "identifier = ? AND alias = ?"
            contentResolver.query(certificateTableUri, arrayOf("_id"), query, arrayOf(identifier, alias), null)
        } else {
            val query = "identifier = ? AND alias IS NULL"
            contentResolver.query(certificateTableUri, arrayOf("_id"), query, arrayOf(identifier), null)
        }
        cursor?.run {
            if (count > 0 && moveToFirst()) {
                val idColumn = getColumnIndex("_id")
                certId = getInt(idColumn)
            }
        }
        // The cursor is closed here because run, unlike use, does not close it.
        cursor?.close()
        return certId
    }
}
