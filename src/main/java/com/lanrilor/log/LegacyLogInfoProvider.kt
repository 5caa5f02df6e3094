/*
 * Log info provider with priority 2 that takes the profile from SDKManager.loggingSettings and
 * collects files through LegacyLogFileCollector.
 */
package com.lanrilor.log

import android.content.Context
import com.lanrilor.sdk.SDKManager
import com.lanrilor.sdk.profile.ProfileState
import kotlin.coroutines.Continuation

object LegacyLogInfoProvider : LogInfoProvider {

    override val priority: Int = 2

    override fun getLoggingProfile(context: Context, sdkManager: SDKManager?): ProfileState {
        // A null manager, a null setting or any exception from the getter all give a default
        // ProfileState.
        val loggingSettings =
            try {
                sdkManager?.loggingSettings
                    ?: ProfileState()
            } catch (e: Exception) {
                ProfileState()
            }
        return loggingSettings

    }

    override fun collectLogFiles(context: Context, continuation: Continuation<List<String>>?) =
        LegacyLogFileCollector(context, continuation)
}
