/*
 * Decides the app's EMM status. It requires a network connection and treats a managed device as
 * allowed without further checks. Otherwise it takes the status from the given app status info, or
 * from a freshly fetched one.
 */
package com.lanrilor.sdk.emm

import android.content.Context
import com.lanrilor.net.AppStatusInfo
import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.SDKStatusCode
import com.lanrilor.sdk.configuration.AppStatusHelper
import com.lanrilor.util.AppLogger
import com.lanrilor.util.NetworkUtility
import org.koin.core.KoinComponent
import org.koin.core.get

internal class AppEmmStatusChecker : KoinComponent {
    fun checkStatus(initialStatus: AppStatusInfo?): AppEMMStatus {
        AppLogger.logInfo("EMMStatus_AppEMMTask", "execute $initialStatus")
        val context : Context = get()
        // With no network an exception is thrown before any managed-device or status lookup.
        if (!NetworkUtility.isNetworkConnected(context)) {
            throw LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK)
        }
        if (isManaged()) {
            AppLogger.logInfo(
                "EMMStatus_AppEMMTask",
                "Managed device state detected: skipping Emm Status validation."
            )
            return AppEMMStatus(State.MANAGED, true)
        }
        // A null initialStatus triggers a fetch; if that also yields null, the result is ERROR
        // with allowed false.
        val appStatus = initialStatus ?: AppStatusHelper.fetchAppStatus()
        AppLogger.logInfo(
            "EMMStatus_AppEMMTask",
            "UEM EMM flag is: ${appStatus?.isEMMRequired}"
        )
        return appStatus?.getEMMStatus() ?: AppEMMStatus(State.ERROR)
    }

    fun isManaged(): Boolean {
        return anchorAppState() == State.MANAGED
    }
}
