/*
 * Log info provider with priority 1 that reads the logging profile from the "LoggingSettingsV2"
 * bundle in the app configuration of the SDKContext supplied by Koin. LogInfoProviderHolder
 * prefers the lower priority number, so this provider replaces the legacy one (priority 2)
 * whichever is set first. Log file collection goes to LogRequestListenerImpl.
 */
package com.lanrilor.log

import android.content.Context
import android.os.Bundle
import com.lanrilor.sdk.SDKManager
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.profile.ProfileState
import org.koin.core.KoinComponent
import org.koin.core.get
import kotlin.coroutines.Continuation

object KoinLogInfoProvider : LogInfoProvider, KoinComponent {

    override val priority: Int = 1
    override fun getLoggingProfile(context: Context, sdkManager: SDKManager?): ProfileState {
        val loggingProfile = ProfileState()
        // Resolved from Koin on each call; while the state is IDLE, the default ProfileState is
        // returned unchanged.
        val sdkContext: SDKContext = get()
        if (sdkContext.state != SDKContext.State.IDLE) {
            val logSettings: Bundle? = sdkContext.appConfiguration.getBundle("LoggingSettingsV2")
            if (logSettings != null) {
                // Kotlin's toBoolean is true only for "true", ignoring case; any other value,
                // including a missing key, disables logging.
                val enabled = logSettings.getString("EnableLogging", "false").toBoolean()
                loggingProfile.isEnabled = enabled
                if (enabled) {
                    // The level and the Wi-Fi flag are read only when logging is enabled.
                    val loggingMode = logSettings.getString(
                        "LoggingLevel",
                        "false"
                    ).toInt()
                    loggingProfile.setMode(loggingMode)
                    val uploadOverWiFi =
                        logSettings.getString("SendLogsOverWifi", "false").toBoolean()
                    loggingProfile.setUnused(uploadOverWiFi)
                }
            }
        }
        return loggingProfile
    }

    override fun collectLogFiles(context: Context, continuation: Continuation<List<String>>?) =
        LogRequestListenerImpl(context, continuation)
}
