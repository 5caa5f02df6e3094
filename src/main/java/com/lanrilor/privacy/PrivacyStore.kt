/*
 * Persists privacy configuration and server responses as JSON strings in a PrivacyStore2 key-value
 * store, using Moshi adapters built once per instance. saveConfig ties the pieces together: it
 * records the config's content hash, promotes the latest downloaded response into the accepted
 * slot when one exists, decides the refresh flag, and stores the config last. Both load methods
 * return null when their key is absent, without parsing anything.
 */
package com.lanrilor.privacy

import com.lanrilor.privacy.datamodels.PrivacyAPIResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType

open class PrivacyStore(private val preferences: PrivacyStore2) {
    /**
     * Reflection-based Kotlin adapters are combined with CollectionAdapterFactory for ArrayList,
     * which is given a supplier of empty ArrayList instances.
     */
    private val moshi: Moshi = Moshi.Builder().apply {
        add(KotlinJsonAdapterFactory())
        add(CollectionAdapterFactory(ArrayList::class.java) { ArrayList<Any>() })
    }.build()

    private val responseAdapter: JsonAdapter<PrivacyAPIResponse> = moshi.adapter(PrivacyAPIResponse::class.java)

    /**
     * The config adapter is requested for AWPrivacyConfig parameterized with ArrayList, not for
     * the raw class.
     */
    private val configType: ParameterizedType = Types.newParameterizedType(
        AWPrivacyConfig::class.java, ArrayList::class.java)
    private val configAdapter: JsonAdapter<AWPrivacyConfig> = moshi.adapter(configType)

    /**
     * Malformed JSON surfaces as JsonEncodingException, and a JSON literal null yields a null
     * result.
     */
    @Throws(JsonEncodingException::class)
    open fun parseConfig(rawJSON: String): AWPrivacyConfig? {
        return configAdapter.fromJson(rawJSON)
    }

    open fun loadAcceptedResponse(): PrivacyAPIResponse? {
        val acceptedConfigJson =
            preferences.getValue(
                "PRIVACY_WEBCLIP_JSON_ACCEPTED",
                null
            )
        if (acceptedConfigJson != null) {
            return responseAdapter.fromJson(acceptedConfigJson)
        }
        return null
    }

    open fun loadLatestResponse(): PrivacyAPIResponse? {
        val latestConfigJson =
            preferences.getValue(
                "PRIVACY_WEBCLIP_JSON_LATEST_DOWNLOADED",
                null
            )
        if (latestConfigJson != null) {
            return responseAdapter.fromJson(latestConfigJson)
        }
        return null
    }

    open fun saveConfig(privacyConfig: AWPrivacyConfig) {
        storeConfigHash(privacyConfig.computeContentHash())

        val response = loadLatestResponse()
        if (response == null) {
            setNeedsRefresh(!privacyConfig.deviceManagementLink.isNullOrEmpty())
        } else {
            // Copies the latest downloaded response into the accepted key, so loadAcceptedResponse
            // returns it afterwards.
            storeResponse(response)

            setNeedsRefresh(false)
        }

        storeConfig(privacyConfig)
    }

    open fun storeConfig(config: AWPrivacyConfig?) {
        preferences.putValue("PRIVACY_CONFIG_ACCEPTED_CONFIGURATION",configAdapter.toJson((config)))
    }

    open fun storeResponse(response: PrivacyAPIResponse?) {
        preferences.putValue("PRIVACY_WEBCLIP_JSON_ACCEPTED",responseAdapter.toJson((response)))
    }

    open fun setNeedsRefresh(s: Boolean) {
        // Intentionally empty.
    }

    open fun storeConfigHash(hash: String?) {
        preferences.putValue("configdatahash", hash)
    }
}
