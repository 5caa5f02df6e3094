/*
 * Fetches signed feature configurations for the SDK and, optionally, the app, checks each against
 * a root certificate and publishes the merged features to listeners. refreshConfig uses the stored
 * fetch time to choose between fetchFromRemote and loadFromPreferences. A remote fetch runs on a
 * background coroutine, then savePayloads stores the payloads and loadPayloads publishes them.
 * Payload hashes go to preferences, or stay in memory until onSdkStateChanged sees an active SDK
 * and writes them. validateStoredConfig then clears and refetches any payload whose hash no longer
 * matches.
 */
package com.lanrilor.feature.remoteconfig

import android.content.SharedPreferences
import android.util.Base64
import app.feature.model.FeaturesConfigHolder
import app.feature.source.RemoteConfigSource
import app.feature.source.RemoteConfigSource.ConfigListener
import app.feature.model.StateValueConfig
import com.lanrilor.feature.validation2.ConfigValidator
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener
import com.lanrilor.util.AppLogger
import com.lanrilor.util.CertificateUtils
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.koin.core.KoinComponent
import org.koin.core.get

private const val TAG = "AWRemoteSource"
/**
 * Preference keys: the two payloads, their SHA-256 hashes and the fetch time are all removed
 * together by clearStoredConfig.
 */
private const val SDK_PAYLOAD_KEY = "features_config_payload"
private const val SDK_PAYLOAD_HASH_KEY = "features_config_payload_hash"
private const val APP_PAYLOAD_KEY = "features_app_config_payload"
private const val APP_PAYLOAD_HASH_KEY = "features_app_config_payload_hash"
private const val LAST_UPDATED_TIME_KEY = "features_config_fetch_time"

/**
 * Remote feature config source implementation. Gets the signed feature toggle config from the console and parses it into FeaturesConfigHolder
 */
open class RemoteFeatureSource(open val sdkRemoteConfigProvider: ConfigProvider, open val appConfigProvider: ConfigProvider?) : RemoteConfigSource, KoinComponent {
    override val tag = TAG
    /**
     * Initial capacity 1; being a set, adding the same listener twice keeps one entry.
     */
    open val listeners = HashSet<ConfigListener>(1)
    private val json = Json
    /**
     * Used only to log the last fetch time, with Locale.US so the digits do not depend on the
     * device locale.
     */
    private val dateFormat = SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS", Locale.US)
    // Cache the hashes in-memory until SDK is initialized
    private var sdkPayloadHash: String = ""
    /**
     * Blank means nothing is pending; persistSdkConfig and persistAppConfig return "" when they
     * have already written the hash through the editor.
     */
    private var appPayloadHash: String = ""

    init {
        // Registered at construction, so every state change reaches onSdkStateChanged for the life
        // of the notifier.
        SdkContextHolder.getInstance().getStateNotifier().registerListener(::onSdkStateChanged)
    }

    /**
     * Callback for SDK state changes - once the SDK is initialized, the cached hashes are written
     * to preferences, cleared from memory and the stored config is validated
     */
    private fun onSdkStateChanged(state: SDKContext.State) {
        // The passed state is ignored; activity is re-checked through isSdkActive, so callbacks
        // before a key exists do nothing.
        if (isSdkActive()) {
            val sdkContext: SDKContext = get()

            val editor = sdkContext.getPreferences().edit()

            // Persist the hashes cached in memory now that the SDK store is available
            if (sdkPayloadHash.isNotBlank()) {
                editor.putString(SDK_PAYLOAD_HASH_KEY, sdkPayloadHash)
                sdkPayloadHash = ""
            }
            if (appPayloadHash.isNotBlank()) {
                editor.putString(APP_PAYLOAD_HASH_KEY, appPayloadHash)
                appPayloadHash = ""
            }
            // A single apply writes both pending hashes. It runs before validateStoredConfig reads
            // them back, which relies on SharedPreferences showing applied edits in memory at
            // once.
            editor.apply()
            // Runs on every state change that finds the SDK active, not only the first one.
            validateStoredConfig()
        }
    }

    /**
     * Checks if SDK is active and encryption is available
     * @return true if SDK is initialized and encryption store is ready
     */
    private fun isSdkActive(): Boolean {
        val sdkContext: SDKContext = get()
        val currentState = sdkContext.getState()

        // A null key manager makes the comparison false, so the SDK counts as inactive until a key
        // exists.
        return currentState != SDKContext.State.IDLE && sdkContext.getKeyManager()?.hasKey() == true
    }

    override fun addListener(listener: ConfigListener?) {
        // A null listener is ignored. Adds are synchronized on the set.
        listener?.let {
            synchronized(listeners) {
                listeners += it
            }
        }
    }

    override fun refreshConfig() {
        // Serializes refreshes on this instance. validateStoredConfig calls back in here after
        // clearing storage.
        synchronized(this) {
            val sdkContext: SDKContext = get()
            val lastFetchTime = sdkContext.getPreferences()
                .getLong(LAST_UPDATED_TIME_KEY, 0L)
            val now = System.currentTimeMillis()

            AppLogger.info(TAG, "Feature config last fetch time ${dateFormat.format(Date(lastFetchTime))}")
            val currDuration = now - lastFetchTime

            // Strictly greater. For example, with an interval of 3,600,000 ms and a last fetch
            // exactly 3,600,000 ms ago, stored config is loaded instead of fetching.
            if (currDuration > (sdkContext.getContext() as SdkContextListener).getFeatureConfigFetchInterval()) {
                fetchFromRemote()
                // The fetch returns at once while its coroutine runs. On the first refresh in the
                // process, stored config is published meanwhile, and the fetch publishes again
                // when it finishes.
                if (!initialFetchDone) {
                    loadFromPreferences()
                    initialFetchDone = true
                }
            } else {
                loadFromPreferences()
            }
        }
    }

    /**
     * When the SDK is active, the hash goes into the caller's editor and "" is returned to clear
     * the in-memory copy. Otherwise the hash is returned for savePayloads to keep until
     * onSdkStateChanged writes it. Nothing is committed here; the caller applies the editor.
     */
    open fun persistAppConfig(validatedAppConfig: String, editor: SharedPreferences.Editor): String {
        val appHash = if (isSdkActive()) {
            editor.putString(APP_PAYLOAD_HASH_KEY, sha256Base64(validatedAppConfig))
            ""
        } else {
            sha256Base64(validatedAppConfig)
        }
        return appHash
    }

    /**
     * Same contract as persistAppConfig, for the SDK payload and its hash key.
     */
    open fun persistSdkConfig(validatedSDKConfig: String, editor: SharedPreferences.Editor): String {
        val sdkHash = if (isSdkActive()) {
            editor.putString(SDK_PAYLOAD_HASH_KEY, sha256Base64(validatedSDKConfig))
            ""
        } else {
            sha256Base64(validatedSDKConfig)
        }
        return sdkHash
    }

    /**
     * Clears SDK and app payload from preferences
     */
    open fun clearStoredConfig() {
        val sdkContext: SDKContext = get()

        val editor = sdkContext.getPreferences().edit()
        editor.remove(SDK_PAYLOAD_KEY)
        editor.remove(SDK_PAYLOAD_HASH_KEY)
        // Dropping the fetch time makes the next refreshConfig fetch remotely regardless of the
        // interval.
        editor.remove(LAST_UPDATED_TIME_KEY)
        editor.remove(APP_PAYLOAD_KEY)
        editor.remove(APP_PAYLOAD_HASH_KEY)
        editor.apply()
    }

    /**
     * Loads SDK and app payload from preferences
     */
    open fun loadFromPreferences() {
        val sdkPayload = get<SDKContext>().getPreferences().getString(SDK_PAYLOAD_KEY, null)
        val appPayload = get<SDKContext>().getPreferences().getString(APP_PAYLOAD_KEY, null)
        // Listeners are not notified when neither payload is stored. If only one is present, it is
        // still loaded.
        if (sdkPayload.isNullOrEmpty() && appPayload.isNullOrEmpty()) {
            AppLogger.warn(TAG, "Unable to fetch payload from preferences")
            return
        }
        loadPayloads(sdkPayload, appPayload)
        AppLogger.info(TAG, "successfully fetched and loaded payload from preferences")
    }

    /**
     * Fetches the signed config from the providers, validates it against the root certificate and applies it
     */
    open fun fetchFromRemote(): Job? {
        // The flag is in the companion object, so only one fetch runs across all instances. A
        // second call returns null without fetching.
        if (fetchInProgress) return null
        fetchInProgress = true
        val rootCert =
            CertificateUtils.parseCertificate(Base64.decode(getRootCertificate(), Base64.DEFAULT))
        if (rootCert == null) {
            AppLogger.warn(TAG, "Unable to parse root cert, skip downloading config from server")
            fetchInProgress = false
            return null
        }
        // The returned Job lets callers wait for or cancel the fetch. Each early return below
        // resets the fetch flag.
        return CoroutineScope(Dispatchers.Default).launch {
            // An exception from await is logged and resets the fetch flag so later fetches can run.
            val sdkPayload: String?
            val appPayload: String?
            try {
                // The two awaits run one after the other. With no app provider, appPayload is null
                // and only the SDK payload matters.
                sdkPayload = sdkRemoteConfigProvider.getSignedPayload().await()
                appPayload = appConfigProvider?.getSignedPayload()?.await()
            } catch (e: Exception) {
                AppLogger.errorWithTagAndThrowable(TAG, "Exception while fetching signed payload", e)
                updateFetchFlag(false)
                return@launch
            }

            // An empty response keeps stored config untouched, and listeners are not notified.
            if (sdkPayload.isNullOrEmpty() && appPayload.isNullOrEmpty()) {
                AppLogger.warn(
                    TAG,
                    "signed payload of SDK and app is null from console, skip verifying config"
                )
                updateFetchFlag(false)
                return@launch
            }

            // Each payload is validated on its own, so one may pass while the other is dropped as
            // null.
            val validatedSDKPayload = validatePayload(sdkRemoteConfigProvider, sdkPayload, rootCert)
            val validatedAppPayload = validatePayload(appConfigProvider, appPayload, rootCert)
            if (validatedSDKPayload.isNullOrEmpty() && validatedAppPayload.isNullOrEmpty()) {
                AppLogger.warn(
                    TAG,
                    "signed payload of SDK and App is null from console after validation, skip verifying config"
                )
                updateFetchFlag(false)
                return@launch
            }

            AppLogger.warn(TAG, "Validated SDK Payload $validatedSDKPayload")
            AppLogger.warn(TAG, "Validated App Payload $validatedAppPayload")

            // Saving comes before loading so stored config matches what listeners receive.
            // savePayloads also records the fetch time, restarting the refresh interval.
            savePayloads(validatedSDKPayload, validatedAppPayload)
            loadPayloads(validatedSDKPayload, validatedAppPayload)
            updateFetchFlag(false)
            AppLogger.info(TAG, "successfully fetched and loaded payload from server")
        }
    }

    /**
     * Returns the base64-encoded root certificate used to validate the signed payloads.
     */
    open fun getRootCertificate(): String {
        // fetchFromRemote decodes this Base64 text and parses the result into the X509Certificate
        // that both payloads are validated against. Subclasses may override it.
        return "LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tCk1JSUVlVENDQTJHZ0F3SUJBZ0lFV3BodkhEQU5CZ2txaGtpRzl3MEJBUXNGQURCN01Rc3dDUVlEVlFRR0V3SlYKVXpFUE1BMEdBMVVFQ2hNR1ZrMTNZWEpsTVJVd0V3WURWUVFMRXd4RlZVTWdVMlZ5ZG1salpYTXhJakFnQmdOVgpCQXNUR1VObGNuUnBabWxqWVhScGIyNGdRWFYwYUc5eWFYUnBaWE14SURBZUJnTlZCQU1URjFaTmQyRnlaU0JCCmFYSlhZWFJqYUNCU2IyOTBJRU5CTUI0WERURTRNRFF3TkRFNE5EVXlNbG9YRFRJNE1EUXdOREU1TVRVeU1sb3cKS2pFb01DWUdBMVVFQXd3ZlFXbHlWMkYwWTJnZ1ZFeFRJRlJ5ZFhOMElFbHpjM1ZwYm1jZ1EyVnlkRENDQVNJdwpEUVlKS29aSWh2Y05BUUVCQlFBRGdnRVBBRENDQVFvQ2dnRUJBTW9Wc2s5d28zNGsydm1ieTUrc3RmNVBlRE4vCmpPUEE0RThZWldWWVUyWjR6bEZ1S0NUZmEwQVVQbnRyajhNYTg0S1o0WFNpWlJQNnZOeXdQSTB0aS81Umw2S2YKMTA3WUo3WU1HdllnNjEvYW5TUnppYjdhSDdrTWdxWkZsd2c4WE82U2dOblZubm5zMklJbjBHU1JRZFlsZnUvNApCRC9Edy8zU0E1MWliWkcyWUNucE1QSG94REd2L3FXRlNIc1lpWVl0UGx3QnVYMDZoT3RWRlhZdUFxRDFUWGRaCmNOMzJORkRxSi83cHFHZ0tIMURXVTQzKzlnNjlDMDlBQW1pSksxTWY5clNLSGYvNHdVRnN4bHdPclBhcGNrOTAKTUZ1ajVjeHk1SzI4VUNBbnNmZk51bEhEWHNMQ3ZPUWxWTDJ6K2FCQUoxODJBeHFVMkZHVFdPaHk4WlVDQXdFQQpBYU9DQVZRd2dnRlFNQjBHQTFVZERnUVdCQlFyQ1NHcCtPYU5ZMHF5ckdHVTFMMWtscHpJSERDQjhnWURWUjBmCkJJSHFNSUhuTUV5Z1NxQkloa1pvZEhSd09pOHZkbTEzWVdseWQyRjBZMmhqY213dWJXRnVZV2RsWkM1bGJuUnkKZFhOMExtTnZiUzlCU1VFdlZrMTNZWEpsUVdseWQyRjBZMmhTYjI5MFEwRXVZM0pzTUlHV29JR1RvSUdRcElHTgpNSUdLTVFzd0NRWURWUVFHRXdKVlV6RVBNQTBHQTFVRUNoTUdWazEzWVhKbE1SVXdFd1lEVlFRTEV3eEZWVU1nClUyVnlkbWxqWlhNeElqQWdCZ05WQkFzVEdVTmxjblJwWm1sallYUnBiMjRnUVhWMGFHOXlhWFJwWlhNeElEQWUKQmdOVkJBTVRGMVpOZDJGeVpTQkJhWEpYWVhSamFDQlNiMjkwSUVOQk1RMHdDd1lEVlFRREV3UkRVa3d4TUFzRwpBMVVkRHdRRUF3SUJCakFmQmdOVkhTTUVHREFXZ0JRa0J0YmxjV0ZrU3gxZ2xLVGk5RkI1K1B1NXVEQU1CZ05WCkhSTUVCVEFEQVFIL01BMEdDU3FHU0liM0RRRUJDd1VBQTRJQkFRQ0FzSW5UL1g0NzBBeEFGa0ROdVFrZjIydHgKa2NzWHJmUDNWV096TFZldElrWUljTGlLa25wdURVNGg5L0lCNnBuemQxNFhWN1VvZ1k1NHZXUHFRVWtrRkJpQgpJWXlNa21ZZXVTZS9OV0FBTDYybGxMWWZPS3RoL1BhWksvM20ra2RXUGhKYVh4UG1jZWtNcW1GVSs3VXhwOVdKCkNQdm9UVnA4OXl1WjR1bVBad01uTTJnM3RQV3JLbjN6MW1CWm1DZnlnSlRmdHk2NXZEVjZHUHBldWpzdUN5MEIKT0xtWWQ5Uk5obHEzdEJLd2Mwa0JYKzNjRjM1a0lYOU1ZWXRJNmdFTndKcUc1NGFSV0hNQnp0VlVQRHpNcnh5ZwpINXJjdXZuNTVtY1IxYWluMGo5SUR2UjZlYlk0R0oxMjgxUW14NlBkamR1RDNCSlJRZ25KaEM5L1NFd00KLS0tLS1FTkQgQ0VSVElGSUNBVEUtLS0tLQo="
    }

    /**
     * Load configuration from config payload
     */
    open fun loadPayloads(sdkPayload: String?, appPayload: String?) {
        // A fresh map on each call, so features absent from both payloads vanish from the
        // published config.
        val allFeatures = HashMap<String, List<StateValueConfig>>()
        if (!sdkPayload.isNullOrEmpty()) {
            try {
                val sdkConfigHolder = json.decodeFromString(FeaturesConfigHolder.serializer(), sdkPayload)
                // A parse failure is logged and skipped, so the other payload can still be
                // applied.
                allFeatures.putAll(sdkConfigHolder.features)
            } catch (e: IllegalArgumentException) {
                AppLogger.errorWithTagAndThrowable(TAG, "Exception while parsing sdk feature config", e)
            } catch (e: SerializationException) {
                AppLogger.errorWithTagAndThrowable(TAG, "Exception while parsing sdk feature config", e)
            }
        }
        if (!appPayload.isNullOrEmpty()) {
            try {
                val appConfigHolder = json.decodeFromString(FeaturesConfigHolder.serializer(), appPayload)
                // The app payload is merged after the SDK payload, so on a shared key the app
                // wins. Example: SDK {a, b} and app {b} give a from the SDK and b from the app.
                allFeatures.putAll(appConfigHolder.features)
            } catch (e: IllegalArgumentException) {
                AppLogger.errorWithTagAndThrowable(TAG, "Exception while parsing app feature config", e)
            } catch (e: SerializationException) {
                AppLogger.errorWithTagAndThrowable(TAG, "Exception while parsing app feature config", e)
            }
        }
        // Listeners are notified even if both parses failed, in which case they receive an empty
        // feature map.
        notifyListeners(FeaturesConfigHolder(allFeatures))
    }

    /**
     * Notifies the listeners of the new FeaturesConfigHolder with the merged SDK and app features
     */
    open fun notifyListeners(newConfigHolder: FeaturesConfigHolder) {
        // Iterating over a copy lets a callback call addListener without disturbing the loop.
        val configListenersCopy = ArrayList(listeners)
        configListenersCopy.forEach {
            it.onConfigChanged(newConfigHolder)
        }
    }

    /**
     * Saves SDK and app payloads to preferences. While the SDK is not initialized yet, their hashes
     * are kept in memory and written once it is initialized.
     */
    open fun savePayloads(sdkPayload: String?, appPayload: String?) {
        val sdkContext: SDKContext = get()

        val editor = sdkContext.getPreferences().edit()
        // A null or empty payload leaves any previously stored value under that key in place.
        if (!sdkPayload.isNullOrEmpty()) {
            try {
                // Parsed only as a check. A payload that does not decode is neither stored nor
                // hashed.
                json.decodeFromString(FeaturesConfigHolder.serializer(), sdkPayload)
                editor.putString(SDK_PAYLOAD_KEY, sdkPayload)
                // Runs only after the payload is put, so payload and hash are written through the
                // same editor.
                sdkPayloadHash = persistSdkConfig(sdkPayload, editor)
            } catch (e: IllegalArgumentException) {
                AppLogger.errorWithTagAndThrowable(TAG, "Exception while parsing sdk feature config, so skip saving SDK config ", e)
            } catch (e: SerializationException) {
                AppLogger.errorWithTagAndThrowable(TAG, "Exception while parsing sdk feature config, so skip saving SDK config ", e)
            }
        }
        if (!appPayload.isNullOrEmpty()) {
            try {
                json.decodeFromString(FeaturesConfigHolder.serializer(), appPayload)
                editor.putString(APP_PAYLOAD_KEY, appPayload)
                appPayloadHash = persistAppConfig(appPayload, editor)
            } catch (e: IllegalArgumentException) {
                AppLogger.errorWithTagAndThrowable(TAG, "Exception while parsing app feature config, so skip saving app config ", e)
            } catch (e: SerializationException) {
                AppLogger.errorWithTagAndThrowable(TAG, "Exception while parsing app feature config, so skip saving app config ", e)
            }
        }
        // Written even if neither payload was stored, so a failed parse still postpones the next
        // remote fetch.
        editor.putLong(LAST_UPDATED_TIME_KEY, System.currentTimeMillis())
        editor.apply()
    }

    /**
     * Calculates the SHA-256 base64 hash of the payload
     */
    open fun sha256Base64(payload: String): String {
        // Kotlin encodes the string as UTF-8. The 32-byte digest is Base64-encoded with Android's
        // DEFAULT flags, which end the text with a line break. Stored and recomputed hashes both
        // come from here, so they stay comparable.
        val digest = MessageDigest.getInstance("SHA-256").digest(payload.toByteArray())
        return Base64.encodeToString(digest, Base64.DEFAULT)
    }

    /**
     * Validate signed payload with certificate; the payload is accepted only if the corresponding ConfigProvider is available and validation succeeds
     */
    open fun validatePayload(
        configProvider: ConfigProvider?,
        payload: String?,
        rootCert: X509Certificate
    ): String? {
        // The empty check comes first, so a missing payload returns null without a warning about
        // the provider.
        if (payload.isNullOrEmpty()) return null
        // A null provider and an unavailable one are both treated as unavailable, and the payload
        // is dropped.
        if (configProvider != null && configProvider.isAvailable()) {
            val validator: ConfigValidator = get()

            val validatedPayload = validator.validatePayload(
                payload,
                "SDK Feature Module",
                rootCert
            )
            // Accepted only with error code 0 and non-empty content. The validator's content, not
            // the raw signed payload, is what gets saved and loaded.
            if (validatedPayload.errorCode == 0 && !validatedPayload.content.isNullOrEmpty()) {
                return validatedPayload.content
            } else AppLogger.warn(
                TAG,
                "Unable to validate the payload from server with error ${validatedPayload.errorCode}"
            )
            return null
        }
        AppLogger.warn(TAG, "Config provider is not available, skip applying payload from server")
        return null
    }

    /**
     * Validates stored config against their hash
     */
    open fun validateStoredConfig() {
        AppLogger.warn(TAG, "Validating the config on SDK initialized")
        val preferences = get<SDKContext>().getPreferences()

        val sdkPayload = preferences.getString(SDK_PAYLOAD_KEY, null)
        val appPayload = preferences.getString(APP_PAYLOAD_KEY, null)
        // Nothing stored means nothing to check and no refetch.
        if (sdkPayload.isNullOrEmpty() && appPayload.isNullOrEmpty()) {
            AppLogger.warn(TAG, "Unable to fetch payload from preferences")

            return
        }
        val storedSDKHash = preferences
            .getString(SDK_PAYLOAD_HASH_KEY, null)
        val storedAppHash = preferences
            .getString(APP_PAYLOAD_HASH_KEY, null)

        // A stored payload fails when its hash is missing or differs from a fresh sha256Base64 of
        // it. Example: a payload saved while the SDK was inactive and never followed by a hash
        // write fails here.
        if ((!sdkPayload.isNullOrEmpty() && storedSDKHash != sha256Base64(sdkPayload)) ||
            (!appPayload.isNullOrEmpty() && storedAppHash != sha256Base64(appPayload))
        ) {

            AppLogger.warn(TAG, "Config is tampered, clear and re-fetch config")
            // Clearing also drops the fetch time, so the refreshConfig that follows always starts
            // a remote fetch.
            clearStoredConfig()
            refreshConfig()
        }
    }

    companion object {
        /**
         * Set and cleared without locking, in the caller's thread and in fetch coroutines.
         */
        private var fetchInProgress: Boolean = false
        /**
         * Set by the first refreshConfig that starts a fetch and never reset, shared by all
         * instances.
         */
        private var initialFetchDone: Boolean = false
        fun updateFetchFlag(updatedFlagValue: Boolean) {
            fetchInProgress = updatedFlagValue
        }
    }
}
