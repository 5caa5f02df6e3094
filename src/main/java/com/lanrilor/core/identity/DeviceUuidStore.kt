/*
 * Returns a device UUID cached under "UUID" in the default shared preferences. If none is cached,
 * it reads the deviceId query parameter of the SDK context's stored secure channel URL and caches
 * that value. Both lookups go through Koin.
 */
package com.lanrilor.core.identity

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.lanrilor.sdk.context.SDKContext
import org.koin.java.KoinJavaComponent

class DeviceUuidStore {

    /**
     * The Koin lookup of Context is deferred until preferences is first read.
     */
    private val preferencesLazy = lazy(PreferencesProvider.instance)
    private val preferences: SharedPreferences by preferencesLazy

    fun getUuid(): String? {
        val sharedPreferences = preferences
        var uuid = sharedPreferences.getString("UUID", null)
        if (uuid == null) {
            val sdkContext =
                KoinJavaComponent.get<SDKContext>(SDKContext::class.java)
            val secureChannelUrl =
                sdkContext!!.getPreferences()
                    .getString("secure_channel_url", null) ?: return null

            // A URL whose query holds deviceId=abc yields "abc"; a missing URL or parameter
            // returns null and caches nothing.
            uuid = secureChannelUrl.parseDeviceId() ?: return null

            // Stored so later calls skip the secure channel lookup.
            setUuid(uuid)
        }

        return uuid
    }

    fun setUuid(uid: String) {
        preferences.edit().putString("UUID", uid).apply()
    }

    private class PreferencesProvider : () -> SharedPreferences {
        override fun invoke(): SharedPreferences {
            val context = KoinJavaComponent.get<Context>(Context::class.java)
            return PreferenceManager.getDefaultSharedPreferences(context!!)
        }

        companion object {
            val instance = PreferencesProvider()
        }
    }
}
