/*
 * Fetches a signed rules payload from a remote endpoint, parses the JSON reply and exposes the
 * payload string through a Deferred that runs on the IO dispatcher. getSignedPayload runs
 * fetchConfig, which gets the address from getRulesUrl, sends a CddNetworkMessage and maps the
 * parsed FeaturesConfigModel into a FeatureConfigFromServer. A blank address, a reply with no
 * script, or any exception while parsing returns a FeatureConfigFromServer with a null payload and
 * zeroed version and timestamps instead of throwing.
 */
package com.lanrilor.feature.remoteconfig

import com.lanrilor.core.security.cdd.CddNetworkMessage
import com.lanrilor.feature.models.FeatureConfigFromServer
import com.lanrilor.feature.models.FeaturesConfigModel
import com.lanrilor.util.AppLogger
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal open class SDKRemoteConfigProvider : ConfigProvider {
    private var rulesUrl = ""
    private val gson = GsonBuilder().create()
    private val enabled = true

    override fun isAvailable(): Boolean {
        return enabled
    }

    override fun getSignedPayload(): Deferred<String?> {
        // Each call builds a new scope that is not tied to the caller's lifecycle, so the caller
        // awaits or cancels the result; null means the fetch or parse failed.
        return CoroutineScope(Dispatchers.IO).async {
            fetchConfig().rulesPayload
        }
    }

    open fun fetchConfig(): FeatureConfigFromServer {
        if (getRulesUrl().isBlank()) {
            AppLogger.warn(TAG, "Unabl fetch config, as url is empty")
            return FeatureConfigFromServer(null, 0, 0L, 0L)
        }
        val cddNetworkMessage = CddNetworkMessage(getRulesUrl())
        cddNetworkMessage.send()
        if (!cddNetworkMessage.isScriptReceived()) {
            AppLogger.errorWithTag(TAG, "Rules fetch from server failed")
            return FeatureConfigFromServer(null, 0, 0L, 0L)
        }

        // Exceptions from Gson and from walking the nested data and rules fields all land in the
        // catch below; the divisions truncate, so 5500 ms becomes 5.
        return try {
            val jsonData = cddNetworkMessage.getScript()
            val signedConfig = gson.fromJson(jsonData, FeaturesConfigModel::class.java)
            // Server timestamps are in milliseconds, the config keeps seconds
            FeatureConfigFromServer(
                signedConfig.data.rules.payload,
                signedConfig.data.rules.payloadVersion.toInt(),
                signedConfig.data.createdAt / 1000,
                signedConfig.data.modifiedAt / 1000
            )
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(TAG, "Unable to parse received rules from server", e)
            FeatureConfigFromServer(null, 0, 0L, 0L)
        }
    }

    /**
     * Returns rulesUrl when it is non-empty, otherwise the built-in default endpoint; being open,
     * subclasses can supply their own.
     */
    open fun getRulesUrl(): String {
        if (rulesUrl.isNotEmpty()) {
            return rulesUrl
        }
        return "https://rules.example/api/v1/sdk/compliance/rules/APP_ID_PLACEHOLDER"
    }

    companion object {
        private const val TAG = "SDKRemoteConfigProvider"
    }
}
