/*
 * Sends compliance reports through EncryptedStorage. The last reported status of each policy is
 * kept in encrypted preferences, so a new run is sent only when something changed, when the run is
 * forced, or when older samples are pending. Every outgoing payload is a ReportSamples list: the
 * current ApplicationStatus first, followed by each decryptable history sample from ReportQueue. A
 * send runs on a background coroutine and finishes on the main thread. Success clears the queue,
 * and a failed forced send saves its status as a history sample. One instance is shared through
 * getOrCreate, and it retries pending samples when connectivity returns.
 */
package com.lanrilor.core.compliance

import android.annotation.SuppressLint
import com.lanrilor.core.compliance.policymodel.ActionType
import com.lanrilor.core.compliance.policymodel.ApplicationStatus
import com.lanrilor.core.compliance.policymodel.PolicyStatus
import com.lanrilor.core.compliance.policymodel.ReportSamples
import com.lanrilor.core.compliance.policymodel.SampleType
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * The constructor is private, so instances come from getOrCreate.
 */
class ComplianceReporter private constructor(
    private val cryptor: EncryptedStorage
) : ConnectivityMonitor.ConnectivityObserver {
    /**
     * Holds one entry per policy name whose value is the encrypted PolicyStatus JSON; the object
     * also serves as the lock for multi-step edits.
     */
    private val preferences = cryptor.preferenceInstance

    private val reportQueue = ReportQueue()

    /**
     * This has its own Moshi instance, which adds a ComplianceStatus fallback that the manager's
     * instance does not have.
     */
    private val moshi = Moshi.Builder().apply {
        add(KotlinJsonAdapterFactory())
        add(Date::class.java, Rfc3339DateJsonAdapter())
        add(
            ActionType::class.java,
            EnumJsonAdapter.create(ActionType::class.java)
                .withUnknownFallback(ActionType.UNKNOWN)
        )
        add(
            ComplianceStatus::class.java,
            EnumJsonAdapter.create(ComplianceStatus::class.java)
                .withUnknownFallback(ComplianceStatus.UNKNOWN)
        )
    }.build()

    private val applicationStatusAdapter = moshi.adapter(ApplicationStatus::class.java)
    private val policyStatusAdapter = moshi.adapter(PolicyStatus::class.java)
    private val reportSamplesAdapter = moshi.adapter(ReportSamples::class.java)

    /**
     * Each instance registers itself for connectivity callbacks as soon as it is built.
     */
    init {
        ConnectivityMonitor.register(this)
    }

    fun getCryptor(): EncryptedStorage {
        return cryptor
    }

    /**
     * When samples are pending and storage is active, one last report of the stored statuses is
     * attempted. Preferences and queue are wiped in its callback, which runs whether the send
     * succeeded or not. Otherwise the wipe happens at once.
     */
    fun clearAllReports(callback: () -> Unit) {
        if (reportQueue.hasPending() && cryptor.isActive) {
            val storedPolicies = loadStoredPolicies()
            sendReportIfAllowed(
                forced = false,
                policies = storedPolicies,
                callback = {
                    synchronized(preferences) {
                        // commit writes synchronously, so the wipe is on disk before the caller's
                        // callback runs.
                        preferences.edit().clear().commit()
                        reportQueue.clear(all = true)
                    }
                    callback()
                }
            )
        } else {
            // remove previously saved policies
            preferences.edit().clear().commit()
            reportQueue.clear(all = true)
            callback()
        }
    }

    /**
     * Does nothing when storage is inactive.
     */
    fun reportBadPayload() {
        if (cryptor.isActive) {
            ComplianceLogger.warn(TAG, "report bad payload")
            val status = ApplicationStatus(
                status_reason = "Unable to parse compliance payload"
            )
            // The payload still carries pending history samples, but because no applicationStatus
            // is passed, a failed send here never adds to the queue.
            sendReport(false, buildReportPayload(status))
        }
    }

    /**
     * Runs under the instance lock, so two result batches cannot interleave their
     * compare-and-store of the preferences.
     */
    @Synchronized
    fun reportPolicyResults(
        policyResultList: List<CompliancePolicyResult>, forced: Boolean
    ) {
        if (cryptor.isActive) {
            val statuses = mutableListOf<PolicyStatus>()
            var hasChanged = false

            for (result in policyResultList) {
                val policyStatus = PolicyStatus.getPolicyStatusFromResult(result)
                statuses.add(policyStatus)

                // A policy counts as changed when it has no stored entry, or its entry decrypts to
                // null or empty, or the JSON does not parse, or it differs from the new status by
                // equality.
                val hasPolicy = preferences.contains(policyStatus.policy_name)

                val hasPolicyChanged = if (!hasPolicy) {
                    true
                } else {
                    val encryptedPayload = cryptor.decryptPayload(
                        preferences.getString(
                            policyStatus.policy_name,
                            ""
                        )!!
                    )

                    if (encryptedPayload == null || encryptedPayload.isEmpty()) {
                        true
                    } else {
                        val storedStatus = try {
                            policyStatusAdapter.fromJson(encryptedPayload)
                        } catch (e: Exception) {
                            ComplianceLogger.error(TAG, "Error decrypting from stored payload", e)
                            ComplianceLogger.debug(TAG, "Stored payload: $encryptedPayload")
                            null
                        }

                        if (storedStatus == null) {
                            true
                        } else {
                            // Example: stored A and B are equal to the new A and B, so hasChanged
                            // stays false.
                            storedStatus != policyStatus
                        }
                    }
                }

                if (hasPolicyChanged) {
                    hasChanged = true
                }
            }

            if (hasChanged) {
                // Storage is cleared before writing, so policies absent from this batch lose their
                // stored entries; each apply() writes asynchronously.
                synchronized(preferences) {
                    // Replace the stored statuses with the current ones
                    preferences.edit().clear().apply()
                    statuses.forEach { policyStatus ->
                        preferences.edit()
                            .putString(
                                policyStatus.policy_name,
                                cryptor.encryptPayload(policyStatusAdapter.toJson(policyStatus))
                            ).apply()
                    }
                }
            }

            ComplianceLogger.info(
                TAG,
                "Has report changed: $hasChanged. Is report forced: $forced. Any reports pending: ${reportQueue.hasPending()}"
            )

            // Example: nothing changed, the call is not forced, and one sample is pending. The
            // report is sent with forced false, so a failure does not queue this status again.
            if (hasChanged || forced || reportQueue.hasPending()) {
                sendReportIfAllowed(hasChanged || forced, statuses)
            }
        }
    }

    /**
     * Every preference value is cast to String; values that fail to decrypt are skipped with a
     * warning.
     */
    private fun loadStoredPolicies(): List<PolicyStatus> {
        val policies = mutableListOf<PolicyStatus>()
        synchronized(preferences) {
            for ((_, value) in preferences.all) {
                val status = cryptor.decryptPayload(value as String)
                if (status != null) {
                    policyStatusAdapter.fromJson(status)?.let { policies.add(it) }
                } else {
                    ComplianceLogger.warn(
                        TAG,
                        "Unable to decrypt policies from shared prefs."
                    )
                }
            }
        }
        return policies
    }

    private fun sendReportIfAllowed(
        forced: Boolean = false,
        policies: List<PolicyStatus>,
        callback: (() -> Unit)? = null
    ) {
        // When storage is inactive or the list is empty, nothing is sent, but callback still runs,
        // so clearAllReports still wipes its state.
        if (cryptor.isActive && policies.isNotEmpty()) {
            val status = ApplicationStatus(policies)
            val payload = buildReportPayload(status)
            ComplianceLogger.debug(TAG, "reportComplianceResult payload is $payload")
            sendReport(
                forced, payload, applicationStatus = status,
                callback
            )
        } else {
            ComplianceLogger.warn(
                TAG,
                "Reporting not allowed or no policy in the list"
            )
            callback?.invoke()
        }
    }

    private fun sendReport(
        forced: Boolean = false,
        payload: String,
        applicationStatus: ApplicationStatus? = null,
        callback: (() -> Unit)? = null
    ) {
        // A new scope is created for each send. The network call runs on Dispatchers.Default, and
        // the queue update and callback run on Dispatchers.Main.
        CoroutineScope(Dispatchers.Default).launch {
            val result = cryptor.sendComplianceReport(payload)

            ComplianceLogger.info(TAG, "result reported ? $result")
            withContext(Dispatchers.Main) {
                if (result) {
                    // Here clear() uses its default argument, unlike the clear(all = true) used
                    // when everything is wiped.
                    reportQueue.clear()
                } else {
                    applicationStatus?.let {
                        // History is saved only for forced sends that carried a status, so a
                        // failed unforced send leaves the queue unchanged.
                        if (forced) saveStatusToFile(it)
                    }
                }
                ComplianceLogger.debug(
                    TAG,
                    "Calling back the caller after report send"
                )
                callback?.invoke()
            }
        }
    }

    /**
     * Each entry from pendingFiles is passed directly to decryptPayload; saveStatusToFile adds the
     * encrypted payload to the queue in the same form. Example: with one pending sample, the
     * result holds two statuses, the current one first.
     */
    private fun buildReportPayload(applicationStatus: ApplicationStatus): String {
        val samples = mutableListOf<ApplicationStatus>().apply { add(applicationStatus) }
        reportQueue.pendingFiles().forEach { fileName ->
            val status = cryptor.decryptPayload(fileName)
            if (status != null && status.isNotBlank()) {
                applicationStatusAdapter.fromJson(status)?.let { samples.add(it) }
            } else {
                ComplianceLogger.debug(TAG, "Unable to decrypt $fileName")
            }
        }
        val payload = ReportSamples(samples)
        return reportSamplesAdapter.toJson(payload)
    }

    /**
     * Saves the application status as a history sample to the pending report queue
     */
    private fun saveStatusToFile(status: ApplicationStatus) {
        // Marks the passed status itself as HISTORY before it is serialized.
        status.compliance_sample_type = SampleType.HISTORY
        val payload = applicationStatusAdapter.toJson(status)
        if (payload != null && payload.isNotBlank()) {
            val encryptedPayload = cryptor.encryptPayload(payload)
            if (encryptedPayload != null && encryptedPayload.isNotBlank()) {
                reportQueue.add(encryptedPayload)
                return
            }
        }
        ComplianceLogger.warn(TAG, "Failed to write to a file")
    }

    companion object {
        private const val TAG = "ComplianceReporter"

        @SuppressLint("StaticFieldLeak")
        private var instance: ComplianceReporter? = null

        /**
         * Double-checked creation: the storage argument is used only when the first instance is
         * created, and later calls return that instance whatever they pass.
         */
        fun getOrCreate(config: EncryptedStorage): ComplianceReporter {
            if (null == instance) {
                synchronized(ComplianceReporter::class) {
                    if (null == instance) {
                        instance = ComplianceReporter(config)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Resends the stored statuses, not fresh results, with forced false, and only when
     * connectivity returns while samples are pending and storage is active.
     */
    override fun onConnectivityChanged(isConnected: Boolean) {
        if (isConnected && reportQueue.hasPending() && cryptor.isActive) {
            val storedPolicies = loadStoredPolicies()
            sendReportIfAllowed(
                forced = false,
                policies = storedPolicies,
            )
        }
    }
}
