/*
 * Obtains certificates over SCEP for a string identifier and reports each outcome as a
 * CertificateFetchResult to the caller and to every registered listener. fetchCertificate reads
 * the enrollment settings from ScepEnrollmentStore, then either starts a new enrollment with a
 * random password or, when a private key is already stored, polls the earlier one; both paths turn
 * the helper's status into a result through handleEnrollmentStatus. A success is saved through
 * CertificateMigrator and clears the enrollment, a pending result schedules another
 * fetchCertificate on HttpRequestHelper, and a failure clears the enrollment. Per-identifier
 * helpers and scheduled tasks live in concurrent maps that cancelEnrollment empties for that
 * identifier.
 */
package com.lanrilor.sdk.certificate

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.lanrilor.gateway.enums.ProxySetupType
import com.lanrilor.sdk.certificate.scep.SCEPEnrollmentDataModel
import com.lanrilor.sdk.certificate.scep.SCEPEnrollmentHelper
import com.lanrilor.sdk.certificate.scep.SCEPEnrollmentStatus
import com.lanrilor.sdk.certificate.scep.SCEPError
import com.lanrilor.sdk.certificate.scep.SCEPKeyStore
import com.lanrilor.sdk.certificate.scep.logging.SCEPLoggerRegistry
import com.lanrilor.sdk.certificate.scep.network.SCEPDataRequest
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl
import com.lanrilor.storage.CertificateMigrator
import com.lanrilor.storage.ScepEnrollmentStore
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ByteConverter
import com.lanrilor.util.RandomGenerator
import app.taskqueue.HttpRequestHelper
import org.json.JSONObject
import org.koin.core.KoinComponent
import java.io.ByteArrayOutputStream
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

/**
 * Every constructor argument is optional: a null helper or task map becomes an empty
 * ConcurrentHashMap and a null scheduler becomes HttpRequestHelper.getInstance(), so maps passed
 * in are the same ones this fetcher mutates.
 */
open class SCEPCertificateFetcher(
    helpers: ConcurrentHashMap<String, SCEPEnrollmentHelper>? = null,
    tasks: ConcurrentHashMap<String, Callable<CertificateFetchResult>>? = null,
    scheduler: HttpRequestHelper? = null
) : CertificateProvider, KoinComponent {

    /**
     * Both stores are resolved from Koin while the instance is built, so a Koin context with these
     * bindings must already be started before construction.
     */
    private val certificateStore: CertificateMigrator = getKoin().get()
    private val scepDataStore: ScepEnrollmentStore = getKoin().get()
    /**
     * A set view over a ConcurrentHashMap, so adding a listener while notifyListeners iterates
     * does not throw, and adding the same listener twice keeps one entry.
     */
    private val listeners = Collections.newSetFromMap(ConcurrentHashMap<CertificateFetchCallback, Boolean>())
    /**
     * One helper per identifier, shared by enroll and poll until cancelEnrollment removes it.
     */
    private val enrollmentHelpers: ConcurrentHashMap<String, SCEPEnrollmentHelper> = helpers ?: ConcurrentHashMap()
    /**
     * At most one scheduled fetch per identifier; the stored Callable is the handle later passed
     * to HttpRequestHelper.cancel.
     */
    private val fetchTasks: ConcurrentHashMap<String, Callable<CertificateFetchResult>> = tasks ?: ConcurrentHashMap()
    private val jobScheduler: HttpRequestHelper = scheduler ?: HttpRequestHelper.getInstance()

    init {
        // Runs for every instance, so each construction registers a new SCEPLoggerAdapter with
        // SCEPLoggerRegistry.
        SCEPLoggerRegistry.registerLogger(SCEPLoggerAdapter())
    }

    companion object {
        private const val TAG = "SCEPCertificateFetcher"
    }

    /**
     * Loads the enrollment, enrolls or polls, then acts on the status; for example a PENDING
     * result while the store reports 60000 ms until retry schedules this same method to run again
     * after 60000 ms. Each call notifies the listeners exactly once, either on an early return or
     * at the end.
     */
    override fun fetchCertificate(identifier: String): CertificateFetchResult {
        val scepEnrollmentData = scepDataStore.getEnrollment(identifier)

        // The stored enrollment is checked before the identifier, so an empty identifier with no
        // stored enrollment yields the -8 result rather than -11.
        if (scepEnrollmentData == null) {
            return modelNotFoundResult().also { notifyListeners(it) }
        }

        if (TextUtils.isEmpty(identifier)) {
            return invalidIdentifierResult().also { notifyListeners(it) }
        }

        // hasCertificate is true once a private key is stored for the identifier, which sends the
        // call to polling instead of a fresh enrollment.
        val result: CertificateFetchResult = if (hasCertificate(identifier)) {
            pollEnrollment(identifier, scepEnrollmentData)
        } else {
            // Use a direct connection when the app tunnel goes through MAG
            SCEPDataRequest.getInstance().setUseDirectConnection(usesMagProxy())
            // Reuses the identifier's helper if one exists, otherwise records a new one so a later
            // poll finds the same instance.
            val enrollmentHelper = enrollmentHelpers[identifier] ?: SCEPEnrollmentHelper()
            enrollmentHelpers[identifier] = enrollmentHelper
            // Each new enrollment gets a fresh random password from generatePassword.
            enrollmentHelper.enroll(
                scepEnrollmentData,
                generatePassword()
            )
            handleEnrollmentStatus(identifier, enrollmentHelper)
        }

        // Success stores the certificate before cancelEnrollment deletes the stored enrollment and
        // any scheduled task; every outcome that is neither success nor pending also ends in
        // cancelEnrollment.
        if (result.status == CertificateFetchResult.Status.SUCCESS) {
            storeCertificate(identifier, result)
            cancelEnrollment(identifier)
        } else if (result.status == CertificateFetchResult.Status.PENDING) {
            // The delay is read from the store again rather than from the result's retry data;
            // zero or less makes scheduleFetch run the task without delay.
            scheduleFetch(identifier, scepDataStore.getMillisUntilRetry(identifier))
        } else {
            cancelEnrollment(identifier)
        }

        notifyListeners(result)

        return result
    }

    /**
     * Forgets the helper, deletes the stored enrollment and cancels the scheduled task under the
     * FetchCertificate tag; a missing helper or task is simply skipped by the map calls.
     */
    open fun cancelEnrollment(identifier: String) {
        enrollmentHelpers.remove(identifier)
        scepDataStore.deleteEnrollment(identifier)
        fetchTasks[identifier]?.let { jobScheduler.cancel("FetchCertificate", it) }
        fetchTasks.remove(identifier)
    }

    /**
     * True only when the app tunnel is enabled and the proxy setup type is ProxySetupType.MAG; a
     * new SDKDataModelImpl is read on each call.
     */
    private fun usesMagProxy(): Boolean {
        val sdkDataModel = SDKDataModelImpl()
        return sdkDataModel.isAppTunnelEnabled && sdkDataModel.proxySetupType == ProxySetupType.MAG
    }

    /**
     * The password is the hex string of 16 fresh random bytes, returned as a CharArray.
     */
    private fun generatePassword(): CharArray {
        val randomGeneratedString = ByteConverter.toHex(RandomGenerator.generateRandomBytes(16))
        return randomGeneratedString.toCharArray()
    }

    private fun modelNotFoundResult(): CertificateFetchResult {
        return CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -8, null)
    }

    private fun invalidIdentifierResult(): CertificateFetchResult {
        return CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -11, null)
    }

    /**
     * Checks for a stored private key, not for an issued certificate; the result decides between
     * polling and enrolling and whether a network error is turned into a retry.
     */
    override fun hasCertificate(identifier: String): Boolean {
        return scepDataStore.hasPrivateKey(identifier)
    }

    /**
     * Converts the enrollment status of a [SCEPEnrollmentHelper] into a [CertificateFetchResult].
     *
     * @param identifier : SCEP Alias for the enrollment.
     * @param scepEnrollmentHelper : [SCEPEnrollmentHelper] instance
     *
     * @return [CertificateFetchResult]
     */
    open fun handleEnrollmentStatus(
        identifier: String,
        scepEnrollmentHelper: SCEPEnrollmentHelper
    ): CertificateFetchResult {
        // Maps the helper's status to a result; any status other than the three handled ones
        // yields FAILURE with code -4.
        return when (scepEnrollmentHelper.enrollmentStatus) {
            SCEPEnrollmentStatus.SUCCESS -> {
                AppLogger.infoWithTag(
                    TAG,
                    "SCEP enrollment successful."
                )
                // Any exception while serializing, reloading or building the response turns the
                // success into FAILURE with code -5.
                try {
                    val scepKeyStore = scepEnrollmentHelper.scepKeyStore
                    val certificateResult = keyStoreToJson(scepKeyStore)
                    // The key store is reloaded with a null stream only after its contents have
                    // been saved to JSON, so certificateResult keeps the enrolled data and the
                    // result's key store is read back from it.
                    scepEnrollmentHelper.scepKeyStore.keyStore.load(
                        null,
                        scepEnrollmentHelper.scepKeyStore.password
                    )

                    // The JSON is also passed to CertificateMigrator.createFetchResponse, whose
                    // return value becomes the result's fifth argument.
                    CertificateFetchResult(
                        CertificateFetchResult.Status.SUCCESS,
                        certificateResult,
                        0,
                        null, certificateStore.createFetchResponse(identifier, certificateResult)
                    )

                } catch (e: Exception) {
                    Log.e(TAG, "Error converting SCEP keystore to JSON : " + e.message, e)
                    CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -5, null)
                }
            }
            SCEPEnrollmentStatus.FAILURE -> {
                val scepError = scepEnrollmentHelper.scepError
                AppLogger.errorWithTag(
                    TAG,
                    "SCEP enrollment failed. Error: " + scepError.errorDescription + "  code: " + scepError.errorCode
                )
                // A network error becomes PENDING with retry data only when a private key is
                // already stored; the explicit return leaves the function, and every other failure
                // falls through to FAILURE with code -3.
                if (scepError.errorCode == SCEPError.NETWORK_ERROR.errorCode) {
                    if (hasCertificate(identifier)) {
                        return CertificateFetchResult(
                            CertificateFetchResult.Status.PENDING,
                            null,
                            0,
                            buildRetryData(identifier)
                        )
                    }
                }
                CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -3, null)
            }

            SCEPEnrollmentStatus.PENDING -> {
                AppLogger.infoWithTag(
                    TAG,
                    "SCEP enrollment pending."
                )
                val scepPendingInfo = scepEnrollmentHelper.scepPendingInfo
                // Pending info is saved only when the helper supplies it, so pollEnrollment can
                // read it back later with getPendingInfo.
                if (scepPendingInfo != null) {
                    scepDataStore.recordPendingAttempt(identifier, scepPendingInfo)
                }
                CertificateFetchResult(
                    CertificateFetchResult.Status.PENDING,
                    null,
                    0,
                    buildRetryData(identifier)
                )
            }

            else -> {
                AppLogger.debugWithTag(
                    TAG,
                    "Invalid SCEP enrollment status."
                )
                CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -4, null)
            }
        }
    }

    /**
     * Reads the remaining attempts and the milliseconds until retry from the store at the moment
     * of the call; nothing is cached here.
     */
    private fun buildRetryData(identifier: String): PendingRetryDataModel {
        return PendingRetryDataModel(
            scepDataStore.getRemainingAttempts(identifier),
            scepDataStore.getMillisUntilRetry(
                identifier
            )
        )
    }

    @SuppressWarnings("TooGenericExceptionCaught")
    private fun storeCertificate(identifier: String, result: CertificateFetchResult) {
        try {
            // Saves only when the enrollment is marked as stored to the key store and the result
            // carries certificate JSON; exceptions are logged and swallowed so fetchCertificate
            // still cancels the enrollment and notifies listeners.
            if (scepDataStore.isStoredToKeystore(identifier) && result.certificate != null) {
                certificateStore.saveFetchResponse(result.certificate)
            }
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(
                TAG,
                "Exception while storing certificate",
                e
            )
        }
    }

    fun addListener(listener: CertificateFetchCallback) {
        listeners.add(listener)
    }

    /**
     * Listeners run synchronously on the calling thread, one after another in the set's iteration
     * order.
     */
    private fun notifyListeners(result: CertificateFetchResult) {
        for (i in listeners) {
            i.onResult(result)
        }
    }

    /**
     * Converts a [SCEPKeyStore] object into a [JSONObject] holding the Base64 encoded PKCS12 data
     * and its password.
     *
     * @param scepKeyStore : [SCEPKeyStore] instance
     *
     * @return [JSONObject]
     */
    open fun keyStoreToJson(scepKeyStore: SCEPKeyStore): JSONObject {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The key store is written to memory protected by its own password, then Base64 encoded
        // with NO_WRAP so the value has no line breaks.
        scepKeyStore.keyStore.store(byteArrayOutputStream, scepKeyStore.password)
        val pfx = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
        val jsonObject = JSONObject()
        jsonObject.put("Pkcs12", pfx)
        // The same password that protected the written bytes is stored as a String next to them,
        // so a reader of the JSON can load the data back.
        jsonObject.put("Password", String(scepKeyStore.password))
        return jsonObject
    }

    /**
     * Schedules a certificate fetch request on the [HttpRequestHelper], replacing any earlier one.
     *
     * @param scepAlias : SCEP Alias for the enrollment.
     * @param delay : Time in milliseconds to schedule the task.
     *
     */
    open fun scheduleFetch(scepAlias: String, delay: Long) {
        // Cancelling the earlier task first keeps at most one scheduled fetch per alias; the new
        // task replaces it in fetchTasks before being scheduled.
        fetchTasks[scepAlias]?.let { jobScheduler.cancel("FetchCertificate", it) }
        val task = createFetchTask(scepAlias)
        fetchTasks[scepAlias] = task
        // For example a delay of 30000 runs the fetch 30 seconds later, while 0 or a negative
        // delay hands it to the scheduler to run without delay.
        if (delay > 0) {
            jobScheduler.scheduleDelayed(
                "FetchCertificate",
                task,
                delay
            )
        } else {
            jobScheduler.schedule("FetchCertificate", task)
        }
    }

    private fun createFetchTask(scepAlias: String): Callable<CertificateFetchResult> {
        // The task re-enters fetchCertificate, so its result is stored, rescheduled or cleared and
        // sent to listeners like any direct call.
        return Callable<CertificateFetchResult> { fetchCertificate(scepAlias) }
    }

    /**
     * Polls a pending certificate enrollment, unless the retry limit has been reached or the
     * retry interval has not passed yet.
     *
     * @param identifier : SCEP Alias
     * @param scepEnrollmentDataModel : SCEPEnrollmentData object
     *
     * @return [CertificateFetchResult]
     */
    open fun pollEnrollment(
        identifier: String,
        scepEnrollmentDataModel: SCEPEnrollmentDataModel
    ): CertificateFetchResult {
        // The attempt limit is checked before the retry interval; reaching it clears the stored
        // pending info and returns FAILURE -6, which makes fetchCertificate cancel the enrollment.
        if (scepDataStore.isAttemptLimitReached(identifier)) {
            AppLogger.infoWithTag(
                TAG,
                "Could not fetch a pending certificate using SCEP. Max retry limit reached \n                     for the same transaction ID. Next fetch will result in a new certificate fetch."
            )
            scepDataStore.clearPendingInfo(identifier)
            return CertificateFetchResult(
                CertificateFetchResult.Status.FAILURE,
                null,
                -6,
                buildRetryData(identifier)
            )
        }

        // Calling too early returns PENDING with code -7 and sends no request; fetchCertificate
        // then schedules another attempt for the remaining time.
        if (!scepDataStore.isRetryDue(identifier)) {
            val pendingRetryData = buildRetryData(identifier)
            AppLogger.infoWithTag(
                TAG,
                "SCEP certificate fetch: retry interval has not been reached. Time remaining: " +
                    pendingRetryData.getTimeRemaining() + " ms"
            )
            return CertificateFetchResult(
                CertificateFetchResult.Status.PENDING,
                null,
                -7,
                pendingRetryData
            )
        }

        // Pending info saved by handleEnrollmentStatus on an earlier PENDING status is passed to
        // poll together with a new random password.
        val scepPendingInfo = scepDataStore.getPendingInfo(identifier)
        // Use a direct connection when the app tunnel goes through MAG
        SCEPDataRequest.getInstance().setUseDirectConnection(usesMagProxy())
        // Same reuse rule as in fetchCertificate: an existing helper is kept, otherwise a new one
        // is registered for the identifier.
        val scepEnrollmentHelper =
            enrollmentHelpers[identifier] ?: SCEPEnrollmentHelper().also {
                enrollmentHelpers[identifier] = it
            }

        scepEnrollmentHelper.poll(
            scepEnrollmentDataModel,
            generatePassword(),
            scepPendingInfo
        )

        return handleEnrollmentStatus(identifier, scepEnrollmentHelper)
    }
}
