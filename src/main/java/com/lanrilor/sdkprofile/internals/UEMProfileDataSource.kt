/*
 * Fetches profiles from the console for a type and an optional component. It first checks that the
 * console version saved in shared preferences is at least minimumVersion. Each fetch then resolves
 * a GetProfileMessage from Koin, passing an HMAC builder filled from the SDK context, sends it,
 * and returns whatever profiles the message holds afterwards.
 */
package com.lanrilor.sdkprofile.internals

import com.lanrilor.util.AppLogger
import com.lanrilor.core.compliance.VersionString
import com.lanrilor.net.HMACHeader
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdkprofile.Profile
import com.lanrilor.sdkprofile.ProfileDataSource
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Exposes APIs to communicate with UEM Console and gets BE Profiles.
 */
internal class UEMProfileDataSource(
    private val sdkContext: SDKContext
) : ProfileDataSource, KoinComponent {

    private fun getMessage(type: Profile.Type, component: Profile.Component?): GetProfileMessage =
        org.koin.java.KoinJavaComponent.get(GetProfileMessage::class.java, null) {
            val udid: String by inject(named("udid"))
            val hmacBuilder = HMACHeader.Builder()
            // The HMAC body is the stored HMAC key, or an empty array when none is stored; the
            // group id is the app package name.
            hmacBuilder.setBody(sdkContext.dataModel.getHmacKey() ?: byteArrayOf())
            hmacBuilder.setGroupId(sdkContext.context.packageName)
            hmacBuilder.setDeviceUid(udid)
            parametersOf(hmacBuilder, type, component)
        }

    /**
     * Compares the stored console version against the minimum supported one
     */
    private fun isConsoleVersionSupported(): Boolean {
        val consoleVersion = sdkContext.sharedPreferences.getString(
            "console_version",
            ""
        ) ?: ""
        return minimumVersion <= VersionString(consoleVersion)
    }

    /**
     * Returns an empty list when the console version is too old, and null when building or sending
     * the message throws. Otherwise it returns the message's profiles, which stay empty unless
     * onResponse set them.
     */
    override suspend fun fetchProfiles(type: Profile.Type, component: Profile.Component?): List<Profile>? {
        AppLogger.debugWithTag("UEMProfileDS", "fetchProfiles() called")
        if (!isConsoleVersionSupported()) {
            AppLogger.warnWithTag("UEMProfileDS", "Console version not supported")
            return listOf()
        }
        return try {
            getMessage(type, component).run {
                AppLogger.warnWithTag("UEMProfileDS", "Sending Profile request")
                send()
                profiles
            }
        } catch (e: Exception) {
            AppLogger.warnWithTagAndThrowable("UEMProfileDS", "Fail to send profile request", e)
            null
        }
    }
}
