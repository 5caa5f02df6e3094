/*
 * Stores revocation check responses per role and alias in a content provider table, with an
 * in-memory map in front of it. getResponse reads the map first and falls back to a provider
 * query, but a row found that way is not added to the map. saveResponse writes the provider row,
 * updating it if one exists for that alias and role or inserting it otherwise, and then puts the
 * response in the map.
 */
package com.lanrilor.revocationcheck

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.lanrilor.util.IOUtils

internal class RevocationStatusStore(context: Context) {
    /**
     * The authority is the app's package name plus ".securepreferences", with RevocationStatus as
     * the path segment.
     */
    private val uri: Uri = Uri.parse("content://" + context.packageName + ".securepreferences")
            .buildUpon().appendPath("RevocationStatus").build();

    private val contentResolver = context.contentResolver

    /**
     * Only saveResponse fills this map, so an entry holds the last response saved through this
     * instance.
     */
    private val responseCache = LinkedHashMap<String, RevocationCheckResponse>()

    /**
     * Role 2 and alias "abc" give "2/abc", so one alias under two roles gets two separate keys.
     */
    private fun buildKey(role: Int, alias: String)= "$role/$alias"
    
    /**
     * Get saved response from the cache or the secure preferences provider
     * @param role
     * @param alias
     * @return the saved response, or null if none is stored
     */
    fun getResponse(role: Int, alias: String): RevocationCheckResponse? {

        var revocationCheckResponse: RevocationCheckResponse? = null
        val key = buildKey(role, alias)
        // A cached key returns at once without querying the provider.
        if(responseCache.containsKey(key)){
            revocationCheckResponse = responseCache[key]
        } else {
            val columns = arrayOf("subject", "nextUpdate", "revocationStatus", "nonceVerified",
                    "responseVerification", "usagePolicyErrors")
            val cursor: Cursor? = contentResolver.query(uri, columns, "sha1Alias  LIKE ? AND role = ?",
                    arrayOf(alias, role.toString()), null)
            // Only the first matching row is read; a null cursor or an empty result leaves the
            // response null.
            if (cursor != null && cursor.moveToFirst()) {
                revocationCheckResponse = RevocationCheckResponse.fromCursor(cursor)
            }
            // The cursor is closed whether or not a row was found.
            IOUtils.closeCursor(cursor)

        }
        return revocationCheckResponse
    }

    /**
     * Save RevocationCheckResponse to the secure preferences provider and the cache
     * @param revocationCheckResponse
     */
    fun saveResponse(role: Int, alias: String, revocationCheckResponse: RevocationCheckResponse) {

        val contentValues = ContentValues()
        revocationCheckResponse.let {
            contentValues.put("subject", it.certSubject)
            contentValues.put("nextUpdate", it.validUntil)
            contentValues.put("revocationStatus", it.status)
            contentValues.put("nonceVerified", if(it.isNonceVerified) 1 else 0)
            // The retry count goes back to 0 on every save.
            contentValues.put("retryCount", 0)
            contentValues.put("responseVerification", if(it.isVerified) 1 else 0)
            contentValues.put("role", role)
            contentValues.put("usagePolicyErrors", it.usagePolicy.error)
        }

        // Existence is checked by alias and role, so a row saved under another role with
        // the same alias is kept.
        val cursor = contentResolver.query(uri, null, "sha1Alias LIKE ? AND role = ?", arrayOf(alias, role.toString()), null)
        // A matching row is updated in place; otherwise a new row is inserted.
        if (cursor != null && cursor.moveToFirst()) {
            contentResolver.update(uri, contentValues, "sha1Alias LIKE ? AND role = ?", arrayOf(alias, role.toString()))
        } else {
            // sha1Alias is set only on insert, because an update already selects rows by that
            // alias.
            contentValues.put("sha1Alias", alias)
            contentResolver.insert(uri, contentValues)
        }
        // The map is updated after the provider write, whichever branch ran.
        responseCache.put(buildKey(role, alias), revocationCheckResponse)

        IOUtils.closeCursor(cursor)
    }
}
