package com.lanrilor.vidm

import android.content.Context
import android.webkit.CookieManager
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.net.HMACHeader
import com.lanrilor.net.MDMStatusV2Message
import com.lanrilor.sdk.configuration.ConfigSource
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler
import com.lanrilor.util.AppLogger
import com.vmware.ws1.hubservices.HubServicesAdministrator
import app.taskqueue.CoroutineLauncher
import org.koin.java.KoinJavaComponent
import org.koin.core.KoinComponent
import org.koin.core.parameter.parametersOf

/**
 * Handles fetching and processing of VIDM (Identity Manager) settings.
 *
 * This handler determines whether VIDM configuration should be fetched based on
 * configuration flags, fetches VIDM settings if required, and manages enrollment
 * status retrieval from the backend (MDM Status endpoint).
 */
class VidmSettingsHandler(private val context: Context) : SDKDataModelHandler(), KoinComponent {

    override fun handle(dataModel: SDKDataModel?) {
        // Progress is reported before any early exit, so every path through the chain reports
        // once.
        reportProgress(dataModel)

        // Check whether VIDM fetch should be enabled
        if (!isVidmFetchEnabled()) {
            AppLogger.debug(TAG, "VIDM settings fetch feature disabled by app")
            handleNextHandler(dataModel)
            return
        }

        // When cached settings are complete the network fetch is skipped, but the Hub Services
        // client is still refreshed from them.
        if (isVidmSettingsFetched()) {
            AppLogger.debug(TAG, "VIDM settings already fetched")
            handleNextHandler(dataModel)
            initializeHubServicesClient2()
            return
        } else {
            // The fetch runs in a coroutine, so the chain continues below without waiting for its
            // result; a null data model skips the fetch.
            dataModel?.let { fetchVidmSettings(it) }
        }

        // Continue the handler chain
        handleNextHandler(dataModel)
    }

    /**
     * Fetches VIDM settings from the backend using [VidmSettingsMessage.VidmSettingsFetcher].
     *
     * On successful retrieval:
     *  - Stores the settings in the SDK shared preferences.
     *  - Initializes the Hub Services client once the stored settings are complete.
     *  - If VIDM is configured, fetches enrollment status and sets the "ENROLLMENT_STATUS" cookie in WebView.
     */
    fun fetchVidmSettings(dataModel: SDKDataModel) {
        CoroutineLauncher.launch {
            AppLogger.debug(TAG, "Fetching VIDM settings")

            val vidmSettings: VidmSettingsMessage.VidmSettingsFetcher =
                getKoin().get<VidmSettingsMessage.VidmSettingsFetcher>()

            vidmSettings.fetchSettings(dataModel) { vidmSettings, responseReceived ->

                if (!responseReceived) return@fetchSettings

                // All four values are written together, so empty strings from a default-valued
                // response overwrite earlier URLs.
                val editor = getKoin().get<SDKContext>().getSharedPreferences().edit()
                editor.putBoolean("isVidmEnabled", vidmSettings.isVidmConfigured)
                editor.putString("vidmServerUrl", vidmSettings.vidmServerUrl)
                editor.putBoolean("isGreenBoxEnabled", vidmSettings.isGreenBoxCatalogEnabled)
                editor.putString("greenBoxServerUrl", vidmSettings.greenBoxServerURL)
                editor.apply()

                // The client is only refreshed once the stored settings pass the same completeness
                // test used by handle().
                if (isVidmSettingsFetched()) {
                    initializeHubServicesClient2()
                }


                // The cookie is scoped to the VIDM server URL, so it cannot be set without a
                // non-empty one.
                if (vidmSettings.isVidmConfigured && vidmSettings.vidmServerUrl.isNotEmpty()) {
                    val enrollmentStatus = fetchEnrollmentStatus(dataModel)
                    enrollmentStatus?.let {
                        AppLogger.info(
                            TAG,
                            "Setting VIDM ENROLLMENT_STATUS=$it cookie to WebView"
                        )
                        CookieManager.getInstance()
                            .setCookie(vidmSettings.vidmServerUrl, "ENROLLMENT_STATUS=$it")
                    }
                }
            }
        }
    }

    /**
     * Fetches enrollment status from the MDM Status endpoint.
     *  This method does the following:
    1. Creates and HTTP HMAC-signed message to the MDM endpoint for the current device
    2. Retrieves the enrollment status from the response.
    3. Saves enrollment status to shared preferences
     */
    private fun fetchEnrollmentStatus(sdkDataModel: SDKDataModel): String? {
        val preferencesManager =
            getKoin().get<SDKContext>().getSharedPreferences()

        // check cached status in shared preferences
        val status = preferencesManager.getString("enrollmentStatusForVidm", null)
        // Once a status is cached, the MDM endpoint is never called again from here.
        if (status != null) {
            return status
        }
        val hmacKey = sdkDataModel.getHmacKey()
        val awHost = sdkDataModel.getServerUrl()
        val awDeviceUid = LanriLorDevice.getAwDeviceUid(context)

        val header = HMACHeader.Builder().apply {
            setBody(hmacKey)
            setGroupId(context.packageName)
            setDeviceUid(awDeviceUid)
        }.build()

        val message: MDMStatusV2Message =
            getKoin().get<MDMStatusV2Message> { parametersOf("", awDeviceUid, awHost, header) }
        try {
            message.send()
            // Non-200 responses fall through to null without caching, so a later call retries.
            if (message.responseStatusCode == 200) {
                val responseObject = message.response
                // getInt throws when the key is missing; the outer catch turns that into a null
                // result.
                val ManagedBy = responseObject?.getInt("ManagedBy")

                val enrollmentStatus = when (ManagedBy) {
                    // For example ManagedBy 1 gives "managed", 4 gives "registered", and 3 gives
                    // null, which is neither cached nor sent as a cookie.
                    1 -> "managed"
                    2, 4, 5 -> "registered"
                    else -> null
                }
                val editor = preferencesManager.edit()
                enrollmentStatus?.let {
                    editor.putString("enrollmentStatusForVidm", it)
                    editor.apply()
                }
                return enrollmentStatus
            }
        } catch (e: Exception) {
            AppLogger.error(
                TAG,
                "Error fetching enrollment status from MDM Status endpoint",
                e
            )
        }
        return null
    }

    /**
     * Initializes the Hub Services client through [HubServicesAdministrator].
     */
    private fun initializeHubServicesClient2() {
        AppLogger.debug(TAG, "initializeHubServicesClient() called")

        (KoinJavaComponent.get(HubServicesAdministrator::class.java) as HubServicesAdministrator)
            .refreshConfig()
    }

    /**
     * Checks whether VIDM settings have already been fetched and cached earlier.
     */
    private fun isVidmSettingsFetched(): Boolean {
        val preferencesManager =
            getKoin().get<SDKContext>().getSharedPreferences()

        val vidmServerUrl =
            preferencesManager.getString("vidmServerUrl", null)
        val greenBoxServerUrl =
            preferencesManager.getString("greenBoxServerUrl", null)
        // A VIDM URL is always required; the GreenBox URL is required only when work-hour access
        // is on.
        return (!vidmServerUrl.isNullOrEmpty()) &&
                (!isWorkHourAccessEnabled() ||
                        (!greenBoxServerUrl.isNullOrEmpty()))
    }

    private fun isVidmFetchEnabled(): Boolean {
        // The context must implement ConfigSource or this cast throws.
        val config : Boolean? = (context as ConfigSource).getFlags()?.getBooleanOrDefault(
            "vidmConditionalAccess",
            false
        )
        // If getFlags() returns null the fetch is treated as disabled and false is returned.
        return config != null && (config || isWorkHourAccessEnabled())
    }

    private fun isWorkHourAccessEnabled(): Boolean {
        return (context as ConfigSource).getFlags()?.getBooleanOrDefault(
            "workHourAccessEnabled",
            false
        )!!
    }

    companion object {
        private const val TAG = "VIDMSettingsFetch"
    }
}
