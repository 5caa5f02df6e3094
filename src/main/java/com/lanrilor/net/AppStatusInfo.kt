/*
 * Turns a version 1 or version 2 app status reply into one read-only object. Both constructors set
 * the version, the access status and the authentication, then walk the devicestatus setting/value
 * pairs. Settings are matched by exact lowercase name, unmatched names are ignored, and a repeated
 * name overwrites the earlier one. getEMMStatus asks for the anchor app state only when a V2 reply
 * said EMM is required.
 */
package com.lanrilor.net

import androidx.annotation.Keep
import com.lanrilor.sdk.emm.AppEMMStatus
import com.lanrilor.sdk.emm.State
import com.lanrilor.sdk.emm.anchorAppState
import com.lanrilor.util.AppLogger
import org.koin.core.KoinComponent

@Keep
class AppStatusInfo: KoinComponent {
    var appStatus: AppStatus = AppStatus.Unknown
        private set
    var userContextId = ""
        private set
    var deviceEnrollmentStatus: EnrollmentStatus = EnrollmentStatus.Unknown
        private set
    var sharedDeviceStatus: SharedDeviceStatus = SharedDeviceStatus.NotAvailable
        private set
    val version: Version
    val authentication: Authentication
    /**
     * Stays false unless an "ismanaged" setting has the value "true".
     */
    var isManaged = false
        private set
    var isDeviceStagingEnabled = false
        private set
    /**
     * Only the V2 constructor sets this, so it is always false for V1 replies.
     */
    var isEMMRequired = false
        private set

    private val IS_MANAGED = "ismanaged"
    private val ENROLLMENT_STATUS = "enrollmentstatus"
    private val SHARED_DEVICE_STATUS = "shareddevicestatus"
    private val USER_CONTEXT_ID = "usercontextid"
    private val IS_DEVICE_STAGING_ENABLED  = "isdevicestagingenabled"

    constructor(v1Response: AppStatusV1Response) {
        AppLogger.debugWithTag("AppStatusMessage", "v1Response is $v1Response")
        version = Version.V1
        // V1 sends a numeric code, which is mapped by ordinal; unknown codes become Unknown.
        appStatus = AppStatus.getStatus(v1Response.appstatus)
        authentication = v1Response.authentication

        // Gson can leave a missing list null despite its declared type, so the safe call skips an
        // absent list.
        v1Response.devicestatus?.forEach { it ->
            when (it.setting) {
                USER_CONTEXT_ID -> {
                    userContextId = it.value
                }
                IS_MANAGED -> {
                    // toBoolean is true only for "true" in any case; "1", "yes" or an empty value
                    // all give false.
                    isManaged = it.value.toBoolean()
                }
                IS_DEVICE_STAGING_ENABLED -> {
                    isDeviceStagingEnabled = it.value.toBoolean()
                }
                ENROLLMENT_STATUS -> {
                    deviceEnrollmentStatus = EnrollmentStatus.getStatus(it.value)
                }
                SHARED_DEVICE_STATUS -> {
                    sharedDeviceStatus = SharedDeviceStatus.getStatus(it.value)
                }
            }
        }
    }

    constructor(v2Response: AppStatusV2Response) {
        AppLogger.debugWithTag("AppStatusMessage", "v2Response is $v2Response")
        version = Version.V2
        // V2 sends the status by name; a missing or unrecognized name reaches here as null and
        // becomes Unknown.
        appStatus = v2Response.appaccessstatus ?: AppStatus.Unknown
        authentication = v2Response.auth
        isEMMRequired = v2Response.isemmrequired

        v2Response.devicestatus?.forEach { it ->
            when (it.setting) {
                USER_CONTEXT_ID -> {
                    userContextId = it.value
                }
                IS_MANAGED -> {
                    isManaged = it.value.toBoolean()
                }
                IS_DEVICE_STAGING_ENABLED -> {
                    isDeviceStagingEnabled = it.value.toBoolean()
                }
                ENROLLMENT_STATUS -> {
                    deviceEnrollmentStatus = EnrollmentStatus.getStatus(it.value)
                }
                SHARED_DEVICE_STATUS -> {
                    // Unlike V1, the value is a SharedDeviceStatus constant's name; any other
                    // value gives NotAvailable.
                    sharedDeviceStatus = try {
                        SharedDeviceStatus.valueOf(it.value)
                    } catch (e: IllegalArgumentException) {
                        SharedDeviceStatus.NotAvailable
                    }
                }
            }
        }
    }

    // Fetches the anchor app state if EMM is required, otherwise returns unmanaged
    fun getEMMStatus(): AppEMMStatus {
        return if (isEMMRequired) {
            // The managed flag in the result is true only when the anchor state is MANAGED.
            val emmStatus = anchorAppState()
            AppEMMStatus(emmStatus, emmStatus == State.MANAGED)
        } else {
            // Without the EMM requirement, the result is UNMANAGED with the flag set to true.
            AppEMMStatus(State.UNMANAGED, true)
        }
    }

    /**
     * Leaves out userContextId, sharedDeviceStatus and authentication.
     */
    override fun toString() : String {
        return "AppStatus "+ "Version = "+ version +" Enrollmentstatus = "+deviceEnrollmentStatus+" AppStatus = "+ appStatus + " isManaged= "+ isManaged +" emmStatus="+isEMMRequired
    }
}
