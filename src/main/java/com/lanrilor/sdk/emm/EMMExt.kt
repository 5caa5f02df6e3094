/*
 * Helpers that classify the device as managed or unmanaged and read the App EMM feature flag from
 * the application's config flags.
 */
package com.lanrilor.sdk.emm

import android.app.Application
import android.content.Context
import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.AnchorAppEnrollmentState
import com.lanrilor.sdk.SDKManager
import com.lanrilor.sdk.configuration.ConfigSource
import com.lanrilor.util.AppLogger
import device.management.owner.DeviceOwnerChecker
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.java.KoinJavaComponent

fun anchorAppState(): State {
    // An anonymous KoinComponent lets this top-level function inject the Context.
    val context = object : KoinComponent {
       val context : Context by inject()
    }.context
    return try {
        val anchorAppEnrollmentStatus = SDKManager.init(context).anchorAppEnrollmentStatus
        AppLogger.logInfo("EMMStatus_AppEMMTask", "Anchor app Enrollment status $anchorAppEnrollmentStatus")
        // Profile owner, COPE profile owner and device owner enrollments count as managed; a
        // legacy enrollment counts only when a device owner also manages the device.
        if (anchorAppEnrollmentStatus in listOf(
                AnchorAppEnrollmentState.PROFILE_OWNER,
                AnchorAppEnrollmentState.PROFILE_OWNER_COPE,
                AnchorAppEnrollmentState.DEVICE_OWNER
            ) ||
            (anchorAppEnrollmentStatus == AnchorAppEnrollmentState.LEGACY_ENROLLED && DeviceOwnerChecker.isDeviceManagedByDeviceOwner())
        ) State.MANAGED else State.UNMANAGED
    } catch (sdkException: LanriLorSDKException) {
        // If SDK init throws, the device-owner check alone decides the state.
        val anchorAppFound = DeviceOwnerChecker.isDeviceManagedByDeviceOwner()
        AppLogger.logWarning("EMMStatus_AppEMMTask", "Anchor app found $anchorAppFound")
       if (anchorAppFound) State.MANAGED else State.UNMANAGED
    }
}

fun isAppEmmFeatureEnabled(): Boolean {
    val flags = (KoinJavaComponent.get(Application::class.java) as ConfigSource).getFlags()
    // A missing flags map, a missing key or a non-Boolean value all yield false.
    return flags?.get("AppEMMFeatureEnabled") as? Boolean ?: false
}
