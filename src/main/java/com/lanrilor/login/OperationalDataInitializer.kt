/*
 * Sets up operational-data reporting and keeps its settings store in step with the SDK's
 * enrollment and device state. initialiseOperationalData starts the reporting library and picks a
 * reporting server from the debuggable flag. It also installs LogForwarder as the logger and
 * registers OperationalDataLifecycleCallbacks. On every activity start, those callbacks call
 * initialiseDeviceId, overrideProductInfo, updateManagementMode and setUnknownStatusIfEmpty. Every
 * method writes to one settings group, looked up by the same name each time. Work is split across
 * the reporting library's launcher, a CoroutineLauncher coroutine and the caller's thread, so some
 * writes land after the calling method has returned. The shared state is the initialized flag and
 * the device UUID held in the SDKDataModel.
 */
package com.lanrilor.login

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.util.Base64
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.net.HMACHeader
import com.lanrilor.net.MDMStatusV1Message.Response.EnrollmentStatus
import com.lanrilor.net.MDMStatusV2Message
import com.lanrilor.opdata.OpDataManagementMode
import com.lanrilor.sdk.AnchorAppInfo
import com.lanrilor.sdk.SDKManager
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.SdkDataStore
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.p2p.CommonIdChannel
import com.lanrilor.sdk.p2p.ChannelRegistry
import com.lanrilor.sdk.p2p.P2PChannel
import com.lanrilor.sdk.p2p.TimeoutPolicyProvider
import com.lanrilor.signaturevalidation.PackageSignatureCheckUtility
import com.lanrilor.storage.PreferenceErrorListener
import com.lanrilor.util.AppLogger
import com.lanrilor.util.PackageUtils
import com.lanrilor.util.ReportAdapterUtils
import com.vmware.xsw.opdata.OperationalData
import com.vmware.xsw.opdata.OperationalDataStartup
import com.vmware.xsw.settings.Settings
import com.vmware.xsw.settings.Value
import com.vmware.xsw.settings.logger.setLogger
import org.koin.java.KoinJavaComponent
import app.taskqueue.CoroutineLauncher
import org.json.JSONException
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.parametersOf
import java.net.MalformedURLException
import java.util.UUID

internal object OperationalDataInitializer: KoinComponent {

    private const val TAG = "OperationalDataInitializer"

    /**
     * Guards initialiseOperationalData so that startup, logger setup and callback registration
     * happen only once. Nothing in this object resets it.
     */
    private var initialized = false

    /**
     * Initializes the Operational Data SDK and Settings.
     */
    fun initialiseOperationalData(application: Application, sdkDataModel: SDKDataModel) {

        if (initialized) {
            return
        }

        AppLogger.debugWithTag(TAG, "Initializing operational data")

        // Initialize the Operational Data SDK
        OperationalDataStartup.initializeWithChameleon(application)

        // The flag is set only after the startup call returns. If that call throws, the flag stays
        // false and a later call tries again.
        initialized = true
        // The server is chosen inside the launcher block, not inline. An app whose flags have the
        // FLAG_DEBUGGABLE bit clear (flags and FLAG_DEBUGGABLE == 0) gets Production; any
        // debuggable build gets Staging.
        OperationalDataStartup.launch {
            val server = if ((application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                AppLogger.infoWithTag(TAG, "Use production endpoint for Operational Data")
                OperationalData.ReportingServer.Production
            } else {
                AppLogger.infoWithTag(TAG, "Use staging endpoint for Operational Data")
                OperationalData.ReportingServer.Staging
            }
            OperationalData.selectServer(server)
        }

        // Routes the settings library's logging through LogForwarder, so its error lines also
        // become preference failure reports.
        setLogger(LogForwarder("ASMLog", application))

        // Registering behind the guard keeps a single callbacks instance, and each activity start
        // then refreshes the stored values.
        application.registerActivityLifecycleCallbacks(OperationalDataLifecycleCallbacks(application, sdkDataModel))
    }

    /**
     * Reports the enrollment status as unknown if no status has been stored yet.
     */
    fun setUnknownStatusIfEmpty() {
        // The read here is synchronous, but the write in updateEnrollmentStatus is queued. Two
        // calls close together can therefore both see an empty value, and both queue Unknown.
        val status = Settings.getByName("com.vmware.feature.operationaldata")
            .getString("store.secure.sdk.enrollmentStatus", "")
        if (status.isEmpty()) {
            updateEnrollmentStatus(EnrollmentStatus.Unknown)
        }
    }

    /**
     * With no enrolled anchor app, an anchor app itself reports unknown, and any other app reports
     * standalone only once a settings fetch time is stored. With an anchor app enrolled, the mode
     * comes from that anchor's enrollment status. Any exception is logged, and the stored value is
     * left unchanged.
     */
    fun updateManagementMode(context: Context) {
        try {
            val settings = Settings.getByName("com.vmware.feature.operationaldata")
            val value: String
            if (TextUtils.isEmpty(SDKManager.getCurrentEnrolledAnchorAppPackage(context))) {
                if (AnchorAppInfo.packageNames.contains(context.packageName)) {
                    value = OpDataManagementMode.UNKNOWN.value
                    // This branch does its own write and returns, so it skips the shared write at
                    // the end.
                    settings.setString("store.secure.sdk.managementMode", value)
                    AppLogger.debugWithTag(
                        TAG,
                        "Reporting management mode unknown as HUB is not yet enrolled or may unenrolled"
                    )
                    return
                }

                // Nothing is reported until the SDK settings have been fetched
                val hasLaunchedBefore = SdkContextHolder.getInstance().getPreferences().getLong("sdk_settings_fetch_time", 0) == 0L
                // The flag is true when the stored fetch time is 0, which is also the default when
                // the key is missing. In that case the method returns without touching the mode.
                if (hasLaunchedBefore) {
                    return
                }

                AppLogger.debugWithTag(TAG, "Reporting operational data management mode as 'standalone'")
                value = OpDataManagementMode.STAND_ALONE.value
            } else {
                val status = SDKManager.init(context).anchorAppEnrollmentStatus
                // fromEnrollmentStatus turns the anchor's enrollment status into a mode, and that
                // mode's value string is what gets stored below.
                val managementMode = OpDataManagementMode.fromEnrollmentStatus(status)
                AppLogger.debugWithTag(TAG, "Reporting operational data management mode as '${managementMode.value}'")
                value = managementMode.value
            }
            settings.setString("store.secure.sdk.managementMode", value)
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(TAG, "Failed to set management mode in Settings module", e)
        }
    }

    /**
     * The write is queued on the operational-data launcher, so the caller returns before the value
     * is stored.
     */
    fun updateEnrollmentStatus(status: EnrollmentStatus) {
        OperationalDataStartup.launch {
            Settings.getByName("com.vmware.feature.operationaldata")
                .setString("store.secure.sdk.enrollmentStatus", enrollmentStatusToString(status))
        }
    }

    /**
     * Only the management mode is blanked; the stored enrollment status and device id are kept.
     * Failures are logged, not thrown.
     */
    fun clearEnrollmentState() {
        try {
            val settings = Settings.getByName("com.vmware.feature.operationaldata")
            AppLogger.debugWithTag(TAG, "Clearing enrollment state on un-enrollment")

            settings.setString("store.secure.sdk.managementMode", "")
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(TAG, "Failed to set management mode in Settings module", e)
        }
    }

    /**
     * When the model's device UUID is blank, it is filled from these sources in order: the peer
     * channel, the stored setting, then a fresh random UUID. For example, with no peer and no
     * stored value, a new UUID is generated and then persisted. The three writes at the end run on
     * every call, so afterwards the setting mirrors the model along with the SDK version and
     * console id.
     */
    fun initialiseDeviceId(p2pContext: ChannelRegistry, dataModel: SDKDataModel, context: Context) {

        AppLogger.debugWithTag(TAG, "Check if device id for Operational Data exists")

        val settings = Settings.getByName("com.vmware.feature.operationaldata")
        if (dataModel.getDeviceUuid().isNullOrBlank()) {
            var refreshed = false
            AppLogger.debugWithTag(TAG, "Trying to get device id from peer")
            // A true return only means the request did not throw. The model is read again, and
            // only a non-blank UUID counts as refreshed.
            if (refreshDeviceUuidFromP2p(p2pContext, context) && !dataModel.getDeviceUuid().isNullOrBlank()) {
                refreshed = true
            }
            if (!refreshed) {
                val deviceId = settings.getString("store.secure.shared.sdk.device.uuid", "")
                // TextUtils.isEmpty treats null and an empty string alike, so either one falls
                // back to a random UUID.
                dataModel.setDeviceUuid(if (!TextUtils.isEmpty(deviceId)) deviceId else UUID.randomUUID().toString())
            }
        }
        settings.setString("store.secure.shared.sdk.device.uuid", dataModel.getDeviceUuid())
        settings.setString("store.secure.sdk.version", PackageUtils.getSdkVersion())
        settings.setString("store.secure.sdk.console.id", "Workspace ONE UEM")
    }

    // Stores the customer group id and console version in the background.
    @Suppress("TooGenericExceptionCaught")
    fun updateSettingsFromSdk(context: Context, dataModel: SDKDataModel) {
        // The settings group is looked up on the caller's thread, while the network fetch and the
        // writes run inside the coroutine.
        val settings = Settings.getByName("com.vmware.feature.operationaldata")
        CoroutineLauncher.launch {
            AppLogger.debugWithTag(TAG, "Updating Settings module with values from SDK and console")
            try {
                // fetchCustomerGroupId makes a blocking status request. Exceptions it does not
                // catch itself land in the catch below. Because both writes share one try, such a
                // failure also skips the console version write.
                val uuid = fetchCustomerGroupId(context)
                if (uuid != null) {
                    // A null id leaves any customer id stored earlier in place.
                    settings.setString("store.secure.sdk.customer.uuid", uuid)
                }
                // A missing console_version preference is written as an empty string.
                settings.setString(
                    "store.secure.sdk.console.version",
                    SdkContextHolder.getInstance().getPreferences().getString("console_version", "")
                )
            } catch (e: Exception) {
                AppLogger.errorWithTagAndThrowable(TAG, "Failed to set value in Settings module", e)
            }
        }
    }

    @Suppress("CyclomaticComplexMethod")
    private fun fetchCustomerGroupId(context: Context): String? {
        val preferencesInTextFormat = SdkContextHolder.getInstance().getPreferences()
        val dataStore = KoinJavaComponent.get(SdkDataStore::class.java)
        val headerBuilder = HMACHeader.Builder()
        headerBuilder.setBody(dataStore.getHmacKey())
        headerBuilder.setGroupId(context.packageName)
        headerBuilder.setDeviceUid(LanriLorDevice.getAwDeviceUid(context))
        val header = headerBuilder.build()
        // parametersOf is positional, so these four values must stay in the order the injected
        // MDMStatusV2Message reads them: an empty first value, the device uid, the stored host
        // (empty if missing) and the HMAC header.
        val statusMessage: MDMStatusV2Message = get<MDMStatusV2Message> {
            parametersOf(
                "",
                LanriLorDevice.getAwDeviceUid(context),
                preferencesInTextFormat.getString("host", ""),
                header
            )
        }

        // Only a response that contains CustomerOrganizationGroupUuId yields an id; a null
        // response or one without that key returns null. MalformedURLException and JSONException
        // are logged and return null. Any other exception propagates to the caller.
        return try {
            statusMessage.send()
            val json = statusMessage.getResponse()
            if (json != null && json.has("CustomerOrganizationGroupUuId")) {
                json.getString("CustomerOrganizationGroupUuId")
            } else {
                null
            }
        } catch (e: MalformedURLException) {
            AppLogger.errorWithTagAndThrowable(TAG, "could not call mdm v2 status endpoint", e)
            null
        } catch (e: JSONException) {
            AppLogger.errorWithTagAndThrowable(
                TAG,
                "Failed to parse customer group id from JSON response",
                e
            )
            null
        }
    }

    /**
     * Maps each known status to its name. UnEnrolled is written as Unenrolled with a lowercase e,
     * and Unknown or any unlisted value becomes Unknown.
     */
    private fun enrollmentStatusToString(status: EnrollmentStatus): String {
        return when (status) {
            EnrollmentStatus.Discovered -> "Discovered"
            EnrollmentStatus.Registered -> "Registered"
            EnrollmentStatus.EnrollmentInProgress -> "EnrollmentInProgress"
            EnrollmentStatus.Enrolled -> "Enrolled"
            EnrollmentStatus.EnterpriseWipePending -> "EnterpriseWipePending"
            EnrollmentStatus.DeviceWipePending -> "DeviceWipePending"
            EnrollmentStatus.Retired -> "Retired"
            EnrollmentStatus.UnEnrolled -> "Unenrolled"
            EnrollmentStatus.DeviceNotFound -> "DeviceNotFound"
            else -> "Unknown"
        }
    }

    /**
     * Requests the device UUID from a peer app over the common id channel.
     * Returns true if the request succeeded.
     */
    fun refreshDeviceUuidFromP2p(p2pContext: ChannelRegistry, context: Context): Boolean {
        AppLogger.debugWithTag(TAG, "Refreshing device UUID from P2P")
        // A missing channel, an interrupt and any other exception all end the same way: a debug
        // log, an XSW_ERROR preference report and a false return.
        val channel: P2PChannel? = p2pContext.getChannel(CommonIdChannel.getChannelId())
        var msg: String
        if (channel != null) {
            val timeoutPolicy = TimeoutPolicyProvider.getPolicy(context)
            // The timeout and its unit both come from the policy for this channel id, and they
            // bound how long the blocking request waits.
            val timeout = timeoutPolicy.getTimeout(CommonIdChannel.getChannelId())
            val timeUnit = timeoutPolicy.getTimeUnit(CommonIdChannel.getChannelId())
            try {
                channel.requestDataBlocking(timeout, timeUnit, 1, null)
                return true
            } catch (e: InterruptedException) {
                msg = "P2P refresh interrupted: ${e.message}"
            } catch (e: Exception) {
                msg = "P2P refresh failed: ${e.message}"
            }
        } else {
            msg = "Refresh failed, channel ${CommonIdChannel.getChannelId()} not found"
        }

        AppLogger.debugWithTag(TAG, msg)
        ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.XSW_ERROR, msg)
        return false
    }

    /**
     * Overrides the reported product information for apps that are not LanriLor apps.
     */
    fun overrideProductInfo(context: Context) {
        val settings = Settings.getByName("com.vmware.feature.operationaldata")

        val packageName = context.packageName
        val packageManager = context.packageManager
        // LanriLor apps keep their default product info; all other apps report as the SDK.
        if (!PackageSignatureCheckUtility.isLanriLorApp(packageName, packageManager)) {
            AppLogger.debugWithTag(TAG, "Overriding product information for 3rd party application")
            // The product id is the Base64 encoding, with no line wraps, of
            // OpenSSLCryptUtil.digest of the package name. The same package therefore always gets
            // the same id. The build attribute is set to an empty string.
            settings.custom(
                "set",
                "attributes.product.id",
                Value.createWithString(Base64.encodeToString(OpenSSLCryptUtil.digest(context.packageName), Base64.NO_WRAP))
            )
            settings.custom("set", "attributes.product.name", Value.createWithString("Workspace ONE SDK"))
            settings.custom("set", "attributes.product.version", Value.createWithString(PackageUtils.getSdkVersion()))
            settings.custom("set", "attributes.product.version.build", Value.createWithString(""))
        }
    }
}
