/*
 * Asks the server whether this device is still enrolled and whether the app may keep running, then
 * maps the answer to a compliance result. evaluate skips the check with defaultResult when there
 * is no saved device UID, no server URL or no network. Otherwise it fetches the device status and
 * the app status, logs and reports any disagreement between their enrollment states, and records
 * the device status. It returns WIPE when the device is unenrolled or missing and a second
 * enrollment query confirms this. Failing that, evaluateAppStatus chooses between wiping app data,
 * blocking on EMM status, or compliance.
 */
package com.lanrilor.core.compliance.task

import android.text.TextUtils
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.core.ResourceIdsR
import com.lanrilor.core.compliance.ComplianceAction
import com.lanrilor.core.compliance.ComplianceStatus
import com.lanrilor.core.compliance.ComplianceTask
import com.lanrilor.core.compliance.ComplianceTaskResult
import com.lanrilor.login.OperationalDataInitializer
import com.lanrilor.net.AppStatus
import com.lanrilor.net.AppStatusInfo
import com.lanrilor.net.EnrollmentStatus
import com.lanrilor.net.MDMStatusV1Message
import com.lanrilor.sdk.configuration.AppStatusHelper
import com.lanrilor.sdk.configuration.EnrollmentStatusUtil
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.emm.isAppEmmFeatureEnabled
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import com.lanrilor.storage.PreferenceErrorListener
import com.lanrilor.util.AppLogger
import com.lanrilor.util.NetworkUtility
import com.lanrilor.util.ReportAdapterUtils
import org.koin.core.KoinComponent

/**
 * Compliance check to detect device enrollment status.
 */
open class EnrollmentStatusTask : ComplianceTask(), KoinComponent {
    override val taskName: String = "EnrollmentStatusTask"

    /**
     * UNKNOWN means nothing was found: only a WIPE_APP_DATA or BLOCK choice yields a non-compliant
     * result, and a null response ends as defaultResult.
     */
    private fun evaluateAppStatus(appStatusResponse: AppStatusInfo?): ComplianceTaskResult {
        var complianceAction = ComplianceAction.UNKNOWN
        var message: String? = null
        if (appStatusResponse != null) {
            // && binds tighter than ||, so this wipes on AppNotSupported, or on Unknown only when
            // the device is also DeviceNotFound. Both cases require the app-status feature to be
            // enabled.
            if (AppStatusHelper.isAppStatusEnabled() && (appStatusResponse.appStatus == AppStatus.AppNotSupported || appStatusResponse.appStatus == AppStatus.Unknown && appStatusResponse.deviceEnrollmentStatus == EnrollmentStatus.DeviceNotFound)) {
                complianceAction = ComplianceAction.WIPE_APP_DATA
                message = context.getString(ResourceIdsR.appNotSupportedMessage)
            } else if (!isAppEmmFeatureEnabled() || appStatusResponse.getEMMStatus().isAllowed) {
                AppLogger.infoWithTag("EnrollmentStatusTask", "task is compliant")
            } else {
                complianceAction = ComplianceAction.BLOCK
                message = context.getString(ResourceIdsR.emmNonCompliantMessage)
            }
        }
        return if (complianceAction != ComplianceAction.UNKNOWN) {
            nonCompliantResult(complianceAction, message)
        } else {
            defaultResult()
        }
    }

    /**
     * Resolved from Koin on every access rather than cached.
     */
    private val serverUrl: String?
        get() {
            val dataModel: SDKDataModel? = getKoin().get()
            return dataModel?.awSrvUrl
        }

    /**
     * Every non-compliant outcome, the enrollment WIPE included, is reported under the app-status
     * endpoint code and carries APP_NOT_SUPPORTED as its clear reason.
     */
    private fun nonCompliantResult(action: ComplianceAction, message: String?): ComplianceTaskResult {
        ReportAdapterUtils.reportPreferenceFailures(context, PreferenceErrorListener.PreferenceErrorCode.APP_STATUS_ENDPOINT, message)
        return ComplianceTaskResult(
            ComplianceStatus.NON_COMPLIANT,
            message,
            taskName,
            action,
            ClearReasonCode.APP_NOT_SUPPORTED
        )
    }

    override fun evaluate(): ComplianceTaskResult {
        if (TextUtils.isEmpty(LanriLorDevice.getSavedDeviceUid(context)) || TextUtils.isEmpty(serverUrl) || !NetworkUtility.isNetworkConnected(context)) {
            return defaultResult()
        } else {
            val deviceStatusResponse = EnrollmentStatusUtil.fetchStatusResponse("", serverUrl, context)
            val appStatusResponse = AppStatusHelper.fetchAppStatus()
            // The ?. chains turn a missing response into null, so one null and one present
            // response count as a mismatch and get reported.
            if (deviceStatusResponse?.enrollmentStatus?.name != appStatusResponse?.deviceEnrollmentStatus?.name) {
                val logMessage = "Different Response DeviceStatus Response: $deviceStatusResponse and " +
                    "AppStatusResponse: $appStatusResponse Server url: $serverUrl"
                AppLogger.warnWithTag("EnrollmentStatusTask", logMessage)
                ReportAdapterUtils.reportPreferenceErrors(
                    context,
                    PreferenceErrorListener.PreferenceErrorCode.APP_STATUS_ENDPOINT,
                    logMessage
                )
            }
            // The fetched status is recorded before any decision is made, so it is stored whatever
            // result follows.
            OperationalDataInitializer.updateEnrollmentStatus(deviceStatusResponse.enrollmentStatus)
            if (deviceStatusResponse.enrollmentStatus == MDMStatusV1Message.Response.EnrollmentStatus.UnEnrolled || deviceStatusResponse.enrollmentStatus == MDMStatusV1Message.Response.EnrollmentStatus.DeviceNotFound) {
                // Unenrolled or DeviceNotFound alone does not wipe: isDeviceEnrolled must also
                // report not enrolled. Otherwise evaluation falls through to the app-status
                // checks.
                if (!EnrollmentStatusUtil.isDeviceEnrolled("", serverUrl, context)) {
                    AppLogger.warnWithTag(
                        "EnrollmentStatusTask",
                        "Enrollment state: " + deviceStatusResponse.enrollmentStatus + "for url: " + serverUrl
                    )
                    return nonCompliantResult(ComplianceAction.WIPE, "Enrollment state: " + deviceStatusResponse.enrollmentStatus + ". Server url: " + serverUrl)
                }
            }
            return evaluateAppStatus(appStatusResponse)
        }
    }
}
