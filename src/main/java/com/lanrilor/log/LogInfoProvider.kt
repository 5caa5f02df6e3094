/*
 * Contract for a source of logging settings and log file collection; LogInfoProviderHolder uses
 * priority to choose between providers, and the lower number wins.
 */
package com.lanrilor.log

import android.content.Context
import com.lanrilor.sdk.SDKManager
import com.lanrilor.sdk.profile.ProfileState
import kotlin.coroutines.Continuation

interface LogInfoProvider {
    val priority: Int
    fun getLoggingProfile(context: Context, sdkManager: SDKManager? = null): ProfileState
    fun collectLogFiles(context: Context, continuation: Continuation<List<String>>?): LogTransmitter.LogRequestListener

}
