package com.lanrilor.certpinning

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.certpinning.service.PublicKeyPins
import com.lanrilor.net.ServerAddress
import com.lanrilor.sdk.AppInfoReader
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.storage.entity.CertificateRecord
import com.lanrilor.storage.entity.HostRecord
import com.lanrilor.storage.entity.PinSource
import com.lanrilor.storage.entity.PinVersion
import com.lanrilor.util.AppLogger
import org.koin.java.KoinJavaComponent.get
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit

/**
 * Facade over certificate pinning state management. Delegates pin storage to [CertPinRepository].
 *
 * @param pinningContext the pinning context providing repository and URI resolution.
 */
open class PinningState(private val pinningContext: SSLPinningContext) {

    private val repository: CertPinRepository = pinningContext.repository
    open var currentHost: String? = null
    open var isRefreshing = false

    private fun clearDataSourcePins() {
        repository.getAllHosts()
            .filter { it.pinSource == PinSource.DS }
            .map { it.host }
            .forEach { clearHostData(it) }
    }

    private fun clearHostData(hostname: String) {
        AppLogger.debugWithTag(TAG, "clearHostData() called with: hostname = [$hostname]")
        val existingHost = repository.findHost(hostname)
        existingHost?.let { repository.replaceHost(it) }
    }

    private val preferences: SharedPreferences
        get() = get<SDKContext>(SDKContext::class.java).sdkSecurePreferences

    /**
     * An existing host is returned unchanged, so its source is not updated. A new host gets the
     * insert result in id, and persist treats a negative value as failure.
     */
    private fun insertOrReplaceHost(hostRecord: HostRecord): HostRecord {
        val existing = repository.findHost(hostRecord.host)
        return if (existing != null) {
            existing
        } else {
            hostRecord.id = repository.insertHost(hostRecord)
            hostRecord
        }
    }

    /**
     * V1 pins are stored as given. Other versions are read as a Base64 DER certificate and reduced
     * to the hex of its public key. If that fails, the raw string is stored instead.
     */
    private fun convertPin(hostRecord: HostRecord, p: String): String {
        if (hostRecord.pinVersion == PinVersion.V1) return p
        return try {
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val imageAsBytes = Base64.decode(p, Base64.NO_WRAP)
            val cert = certificateFactory.generateCertificate(
                ByteArrayInputStream(imageAsBytes)
            )
            cert.publicKey.encoded.toHex()
        } catch (e: Exception) {
            AppLogger.warnWithTagAndThrowable(
                TAG,
                "Pin V2 could not be processed, returning original pin.",
                e
            )
            p
        }
    }

    open val serviceUri: ServerAddress? get() = pinningContext.getDeviceServiceUri()

    /**
     * Kept in secure preferences so it survives restarts. Defaults to false when never set.
     */
    open var isCertPinningFailed: Boolean
        get() {
            val flag = preferences.getBoolean(PREF_CERT_PINNING_FAILED, false)
            AppLogger.infoWithTag("CertPinning", "returning cert pinning state equals $flag")
            return flag
        }
        set(b) {
            AppLogger.infoWithTag("CertPinning", "setting cert pinning state to $b")
            preferences.edit().putBoolean(PREF_CERT_PINNING_FAILED, b).apply()
        }

    /**
     * Persists one or more pins for the specified host.
     *
     * @param hostname The hostname these pins belong to
     * @param response The pin entry of the host.
     * @param source The source these pins come from.
     */
    open fun persist(
        hostname: String, response: PublicKeyPins.PinEntry?,
        source: PinSource
    ): Boolean {
        AppLogger.debugWithTag(
            TAG,
            "persist() called with: hostname = [$hostname], response = [$response], source = [$source]"
        )
        // A null or empty entry means the host is no longer pinned. Clearing it counts as success.
        if (response == null || response.values.isEmpty()) {
            AppLogger.debugWithTag(TAG, "Cleaning pinning info for $hostname")
            clearHostData(hostname)
            return true
        }
        val rawHostname = response.name
        val hostRecord = insertOrReplaceHost(
            HostRecord(rawHostname, source)
        )
        // Old entries are deleted only when the host record is valid. The new pins are still
        // inserted either way.
        var success = hostRecord.id >= 0
        if (success) {
            repository.deleteEntriesByHostId(hostRecord.id)
        }
        response.values.forEach { p: String ->
            AppLogger.debugWithTag(TAG, "persisting ssl pin $p")
            val type = hostRecord.id
            val pin: CertificateRecord = CertificateRecord(
                type,
                convertPin(hostRecord, p),
                null
            )
            val updated = repository.insertEntry(pin)
            // Uses `and`, not `&&`, so a failed insert does not skip the remaining pins.
            success = success and (updated >= 0)
        }
        return success
    }

    open fun reset() {
        repository.clear()
        currentHost = ""
        isRefreshing = false
    }

    /**
     * Updates the stored host-certificate records using the given [PublicKeyPins] object.
     *
     * @param publicKeyPins The PublicKeyPins object to use for updating the host-certificate
     * records.
     */
    open fun updateFromResponse(publicKeyPins: PublicKeyPins?): Boolean {
        // A null or empty response removes every pin that came from the data source. Pins from
        // other sources stay.
        if (publicKeyPins == null || publicKeyPins.entries.isNullOrEmpty()) {
            clearDataSourcePins()
            return true
        }
        // Clean up previously stored pinning information for the currently pinned hosts and the
        // hosts in `publicKeyPins`.
        val currentPinnedHosts = repository.getAllHosts().filter { it.pinSource == PinSource.DS }
            .map { it.host }
        // The combined list may name a host twice. Clearing a host twice is harmless.
        val currentPinnedHostsAfterRefresh = publicKeyPins.entries.map { it.name }
        (currentPinnedHosts + currentPinnedHostsAfterRefresh).forEach { host ->
            clearHostData(host)
        }
        // All entries are persisted before the results are combined, so one failure does not stop
        // the rest.
        return publicKeyPins.entries.map { entry ->
            persist(entry.name, entry, PinSource.DS)
        }.all { it }
    }

    companion object {
        private const val TAG = "PinningState"
        private const val PREF_CERT_PINNING_FAILED = "certPinningFailed"
        private const val MANIFEST_REFRESH_INTERVAL_UNIT = "com.lanrilor.certpinning.refresh.interval.unit"
        private const val MANIFEST_REFRESH_INTERVAL = "com.lanrilor.certpinning.refresh.interval"
        private const val MANIFEST_STRICT_MODE = "com.lanrilor.certpinning.strict"
        private val THREAD_FLAG = ThreadLocal<Boolean>()

        /**
         * Reads manifest metadata on every call. With nothing set, the default is 1 DAYS, which is
         * 86,400,000 ms. An unknown unit name makes TimeUnit.valueOf throw
         * IllegalArgumentException.
         */
        @JvmStatic
        val refreshIntervalMillis: Long
            get() {
                val appInfo = AppInfoReader.getAppMetaData(
                    SdkContextHolder.getSdkContext().context
                )
                val timeUnit = TimeUnit.valueOf(
                    appInfo.getString(
                        MANIFEST_REFRESH_INTERVAL_UNIT,
                        TimeUnit.DAYS.name
                    )
                )
                val timeValue = appInfo.getInt(MANIFEST_REFRESH_INTERVAL, 1)
                return timeUnit.toMillis(timeValue.toLong())
            }

        @JvmStatic
        fun isStrictMode(context: Context): Boolean {
            val appInfo = AppInfoReader.getAppMetaData(context)
            return appInfo.getBoolean(MANIFEST_STRICT_MODE, false)
        }

        /**
         * Checks whether pinning is suppressed for the current thread.
         *
         * @return true if pinning is disabled for this thread.
         */
        val isSuppressed: Boolean
            get() = THREAD_FLAG.get() == true

        /**
         * Sets the thread-local flag that suppresses pinning on this thread.
         */
        @JvmStatic
        fun setSuppressed(flag: Boolean) {
            // Affects only the calling thread. A thread that never set it reads as not suppressed.
            THREAD_FLAG.set(flag)
        }
    }
}
