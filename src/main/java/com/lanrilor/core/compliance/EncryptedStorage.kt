package com.lanrilor.core.compliance

import android.content.SharedPreferences

/**
 * Where the compliance reporter keeps its encrypted policy statuses and how it sends a report.
 */
interface EncryptedStorage {
    val preferenceInstance: SharedPreferences

    /**
     * Whether the SDK can encrypt, decrypt and report now.
     */
    val isActive: Boolean

    /**
     * Sends a report payload; true when the console accepted it.
     */
    fun sendComplianceReport(payload: String): Boolean

    /**
     * The result can be null, so callers must handle a payload that yields no plaintext.
     */
    fun decryptPayload(encryptedPayload: String): String?

    fun encryptPayload(payload: String): String?
}
