/*
 * Caches one working-status response as a JSON string under a single key in the SDK context's
 * secure preferences: persist serializes it with Gson, get parses it back and clear removes the
 * entry.
 */
package com.vmware.ws1.wha.workingstatus.cache

import android.content.SharedPreferences
import com.lanrilor.sdk.context.SDKContext
import com.google.gson.Gson
import com.vmware.ws1.wha.workingstatus.StatusCache
import com.vmware.ws1.wha.workingstatus.WorkingStatusResponse

const val WORKING_STATUS_PREFERENCE_KEY = "working_status_cache_pref_key"

class SecuredStatusCache(
    private val sdkContext: SDKContext,
    private val gson: Gson = Gson()
) : StatusCache {
    /**
     * Read from the context on every access rather than stored, so each call uses whatever
     * preferences the context returns then.
     */
    private val preferences: SharedPreferences
        get() = sdkContext.sdkSecurePreferences

    override fun clear() {
        preferences.edit().remove(WORKING_STATUS_PREFERENCE_KEY).apply()
    }

    override fun get(): WorkingStatusResponse? {
        val statusJson = preferences.getString(WORKING_STATUS_PREFERENCE_KEY, null)
        // A missing key yields null, so Gson is never called with null.
        return statusJson?.let {
            gson.fromJson(it, WorkingStatusResponse::class.java)
        }
    }

    override fun persist(statusResponse: WorkingStatusResponse) {
        preferences.edit()
            .putString(WORKING_STATUS_PREFERENCE_KEY, gson.toJson(statusResponse))
            .apply()
    }
}
