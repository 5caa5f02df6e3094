/*
 * Serves as the host side of the dynamic compromise detection engine. It passes completion or
 * failure to the listener, fetches rules from the server, and caches rule payloads and
 * verification payloads in the SDK secure preferences. Almost every method first checks whether
 * the SDK context is IDLE and, if so, returns an empty or error result without touching the
 * network or storage. overwriteConfig can swap the config, whose cache flags are read at each
 * call. Results travel as integer ErrorCode values.
 */
package com.lanrilor.core.security.cdd

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Process
import com.lanrilor.core.security.cdd.model.PlatformDetails
import com.lanrilor.core.security.cdd.model.RulesFromServer
import com.lanrilor.core.security.cdd.model.RulesFromStorage
import com.lanrilor.core.security.cdd.model.ServerResponseModel
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.getSDKContext
import com.lanrilor.util.AppLogger
import com.lanrilor.util.Base64Decoder
import com.lanrilor.util.Base64Encoder
import com.google.gson.GsonBuilder
import org.koin.java.KoinJavaComponent
import java.net.MalformedURLException

internal class EngineCallbacks internal constructor(
    private var config: CompromisedDeviceDetector.Config,
    val listener: CompromiseDetectionListener
) {
    private val gson = GsonBuilder().create()

    // region Status
    fun compromisedDeviceDetectionCompleted(
        rulesId: String,
        checksResult: Map<String, Boolean>,
        code: Int,
        failedReasonCodes: List<Int>
    ) {
        // Each entry becomes "name : flag", one per line, for the debug log.
        val result = checksResult.map { "${it.key} : ${it.value}" }.joinToString(separator = "\n")
        AppLogger.infoWithTag("DynamicCDD", "Dynamic compromise detection is a success for rulesId: $rulesId!")
        AppLogger.debugWithTag("DynamicCDD", "Results: \n$result")
        // code must map to an ErrorCode; the !! throws before the listener is called if it does
        // not.
        listener.onSuccess(rulesId, checksResult, ErrorCode.fromCode(code)!!, failedReasonCodes)
    }

    fun failedToCompleteCompromisedDeviceDetection(code: Int) {
        AppLogger.warnWithTag("DynamicCDD", "Failed to complete compromised detection. Error code: ${ErrorCode.fromCode(code)?.name}")
        // The log line tolerates an unmapped code through ?., but the callback needs a mapped one.
        listener.onFailure(ErrorCode.fromCode(code)!!)
    }

    // endregion
    // region Fetching Rules
    @Throws(MalformedURLException::class)
    fun fetchRulesFromServer(): RulesFromServer {
        if (getSDKContext().currentState == SDKContext.State.IDLE) {
            AppLogger.debugWithTag("DynamicCDD", "fetchRulesFromServer() called - SDK is IDLE")
            return RulesFromServer(rulesPayload = null, version = 0, createdAt = 0, modifiedAt = 0, errorCode = ErrorCode.ENGINE_PAYLOAD_UNAVAILABLE_FROM_SERVER.code)
        }

        val networkMessage = CddNetworkMessage(config.payloadUrl)
        // isScriptReceived is read right after send, so the result depends on send having finished
        // the exchange.
        networkMessage.send()

        return if (networkMessage.isScriptReceived()) {
            try {
                val response = gson.fromJson(networkMessage.getScript(), ServerResponseModel::class.java)
                // Integer division by 1000 truncates, e.g. 1,500 becomes 1; a non-numeric
                // payloadVersion makes toInt throw, which is handled below.
                RulesFromServer(response.data.rules.payload, response.data.rules.payloadVersion.toInt(), response.data.createdAt / 1000, response.data.modifiedAt / 1000, ErrorCode.SUCCESS.code)
            } catch (ex: Exception) {
                AppLogger.errorWithTagAndThrowable("DynamicCDD", "Unable to parse received rules from server", ex)
                RulesFromServer(rulesPayload = null, version = 0, createdAt = 0, modifiedAt = 0, errorCode = ErrorCode.ENGINE_PAYLOAD_UNAVAILABLE_FROM_SERVER.code)
            }
        } else {
            AppLogger.warnWithTag("DynamicCDD", "Rules fetch from server failed")
            RulesFromServer(rulesPayload = null, version = 0, createdAt = 0, modifiedAt = 0, errorCode = ErrorCode.ENGINE_PAYLOAD_UNAVAILABLE_FROM_SERVER.code)
        }
    }

    fun retrieveRulesFromStorage(): RulesFromStorage {
        if (config.isCacheDisabled || getSDKContext().currentState == SDKContext.State.IDLE) {
            return RulesFromStorage(rulesPayload = null, signature = null, errorCode = ErrorCode.ENGINE_PAYLOAD_UNAVAILABLE_IN_STORAGE.code)
        }
        // The payload is kept as Base64 text and decoded back to bytes; a missing key gives a null
        // payload.
        val content = sharedPreferences.getString("DynamicCDDPayload", null)
        return RulesFromStorage(
            if (content == null) null else Base64Decoder.decodeBase64(content),
            sharedPreferences.getString("DynamicCDDPayloadSignature", null),
            0
        )
    }

    /**
     * Returns false without writing when caching is off or the SDK is idle. apply writes
     * asynchronously, so true means the write was queued.
     */
    fun storeRulesPayload(payload: ByteArray, payloadSignature: String): Boolean {
        if (config.isCacheDisabled || getSDKContext().currentState == SDKContext.State.IDLE) {
            return false
        }
        sharedPreferences.edit()
            .putString("DynamicCDDPayload", Base64Encoder.encodeBase64(payload))
            .putString("DynamicCDDPayloadSignature", payloadSignature)
            .apply()
        return true
    }

    /**
     * Affects later calls only, since each method reads config when it runs.
     */
    internal fun overwriteConfig(config: CompromisedDeviceDetector.Config) {
        AppLogger.debugWithTag("DynamicCDD", "overwriteConfig() calledwith [$config]")
        this.config = config
    }

    /**
     * While idle, SDKDataModel is not consulted, so groupId and environment are empty.
     */
    fun retrievePlatformDetails(context: Context): PlatformDetails {
        if (getSDKContext().currentState == SDKContext.State.IDLE) {
            return PlatformDetails(
                osName = "Android",
                osVersion = Build.VERSION.SDK_INT.toString(),
                applicationId = context.packageName,
                applicationVersion = "22.2.2.1",
                processId = Process.myPid().toString(),
                deviceManufacturer = Build.MANUFACTURER,
                deviceModel = Build.MODEL,
                groupId = "",
                environment = ""
            )
        }
        val sdkDataModel = KoinJavaComponent.get(SDKDataModel::class.java)

        return PlatformDetails(
            osName = "Android",
            osVersion = Build.VERSION.SDK_INT.toString(),
            applicationId = context.packageName,
            applicationVersion = "22.2.2.1",
            processId = Process.myPid().toString(),
            deviceManufacturer = Build.MANUFACTURER,
            deviceModel = Build.MODEL,
            groupId = sdkDataModel.getGroupId().orEmpty(),
            environment = sdkDataModel.awSrvUrl
        )
    }

    /**
     * Keys carry the "DynCDDVerification-" prefix and are governed by the trust-cache flag, not
     * the payload-cache flag.
     */
    fun loadStoredRulesVerificationPayload(key: String): ByteArray? {
        if (getSDKContext().currentState == SDKContext.State.IDLE || config.isTrustCachedDisabled) {
            return null
        }
        val content = sharedPreferences.getString("DynCDDVerification-" + key, null)
        return if (content == null) null else Base64Decoder.decodeBase64(content)
    }

    /**
     * Returns the store-error code when idle or disabled, SUCCESS otherwise.
     */
    fun storeRulesVerificationPayload(key: String, payload: ByteArray): Int {
        if (getSDKContext().currentState == SDKContext.State.IDLE || config.isTrustCachedDisabled) {
            return ErrorCode.ERROR_VERIFICATION_PAYLOAD_STORE.code
        }

        sharedPreferences.edit().putString("DynCDDVerification-" + key, Base64Encoder.encodeBase64(payload)).apply()
        return ErrorCode.SUCCESS.code
    }
    // endregion

    /**
     * Helper methods to fetch SDK Context related data
     */
    private val sharedPreferences: SharedPreferences
        get() = sdkContext.sdkSecurePreferences

    /**
     * Resolved on every access, not held, so the preferences and context always come from the
     * current SDK context.
     */
    private val sdkContext: SDKContext
        get() = getSDKContext()

    private val context: Context
        get() = sdkContext.context
}
