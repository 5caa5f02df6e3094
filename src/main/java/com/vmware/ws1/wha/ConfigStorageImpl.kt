/*
 * Persists work-hours access state in the SDK preferences. The last refresh time is stored as a
 * long, and the profile is stored as a JSON string. Each access looks up SDKContext through Koin
 * again instead of caching the preferences.
 */
package com.vmware.ws1.wha

import com.lanrilor.sdk.context.SDKContext
import com.google.gson.Gson
import com.vmware.ws1.wha.model.WorkHourAccessProfile
import com.vmware.ws1.wha.storage.ConfigStorage

import org.koin.java.KoinJavaComponent

/**
 * Configuration storage is responsible for hold WorkHours Access payload to perform check, required data for hold
 * It also holds last profile refresh time
 */
open class ConfigStorageImpl : ConfigStorage {

    /**
     * Reads 0 when no refresh time has ever been stored.
     */
    override val lastRefreshTime: Long
        get() = KoinJavaComponent.get(SDKContext::class.java).getSdkPreferences()
            .getLong("refreshTime", 0L)

    /**
     * The write goes through the preferences editor and is committed with apply.
     */
    override fun updateLastRefreshTime(refreshTime: Long) =
        KoinJavaComponent.get(SDKContext::class.java).getSdkPreferences().edit()
            .putLong("refreshTime", refreshTime)
            .apply()

    /**
     * Null when nothing has been stored under the profile key. Otherwise the stored JSON is parsed
     * back into a WorkHourAccessProfile.
     */
    override val profileData: WorkHourAccessProfile?
        get() = KoinJavaComponent.get(SDKContext::class.java).getSdkPreferences()
            .getString("workHourAccessProfile", null)?.let {
                Gson().fromJson(
                    it.toString(),
                    WorkHourAccessProfile::class.java
                )
            }

    /**
     * A null profile is serialized by Gson as the JSON literal null. Reading that back yields a
     * null profile.
     */
    override fun updateProfileData(workHourAccessProfile: WorkHourAccessProfile?) =
        KoinJavaComponent.get(SDKContext::class.java).getSdkPreferences().edit()
            .putString("workHourAccessProfile", Gson().toJson(workHourAccessProfile))
            .apply()
}
