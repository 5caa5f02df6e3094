/*
 * Holds process-wide SDK state and is the entry point for evaluation. initialize stores the
 * application context, the storage object and the config, and the later calls depend on these.
 * loadPolicies parses a JSON payload into CompliancePolicies with Moshi and hands it to
 * ComplianceExecutor, whose results come back through PolicyResultsCallback. runTask does the same
 * for a single task through TaskResultCallback. Both callbacks store results and pass them to
 * registered listeners on the main thread through postToListeners.
 */
package com.lanrilor.core.compliance

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lanrilor.core.compliance.policymodel.ActionType
import com.lanrilor.core.compliance.policymodel.Combination
import com.lanrilor.core.compliance.policymodel.CompliancePolicies
import com.lanrilor.core.compliance.policymodel.Operators
import com.lanrilor.core.compliance.policymodel.Policy
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Collections
import java.util.Date
import java.util.WeakHashMap

/**
 * The singleton keeps a Context, but initialize stores the application context rather than the
 * context passed in.
 */
@SuppressLint("StaticFieldLeak")
object ComplianceManager {

    private var appContext: Context? = null
    /**
     * Set again by every call to loadPolicies and runTask; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appLifecycleDelegate: AppLifecycleDelegate
    private var cryptor: EncryptedStorage? = null
    /**
     * Assigned only by initialize. loadPolicies reads config.delegate, so the appContext check
     * before that read is what keeps an uninitialized config from being touched.
     */
    lateinit var config: ComplianceConfig
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The set is backed by a WeakHashMap, so listeners are held weakly and one that nothing else
     * references can drop out; every add, remove and post locks on the set.
     */
    private val listeners = Collections.newSetFromMap(WeakHashMap<ComplianceListener, Boolean>())

    /**
     * Unknown enum strings decode to each enum's UNKNOWN value instead of failing the whole parse,
     * and dates are read as RFC 3339 strings.
     */
    private val moshi = Moshi.Builder().apply {
        add(KotlinJsonAdapterFactory())
        add(Date::class.java, Rfc3339DateJsonAdapter())
        add(
            Combination::class.java,
            EnumJsonAdapter.create(Combination::class.java)
                .withUnknownFallback(Combination.UNKNOWN)
        )
        add(
            Operators::class.java,
            EnumJsonAdapter.create(Operators::class.java)
                .withUnknownFallback(Operators.UNKNOWN)
        )
        add(
            ActionType::class.java,
            EnumJsonAdapter.create(ActionType::class.java)
                .withUnknownFallback(ActionType.UNKNOWN)
        )
    }.build()

    /**
     * Lets Java callers reach the object as a static field.
     */
    @JvmField
    val instance = this

    val context: Context? get() = appContext
    internal fun getCryptor(): EncryptedStorage? = cryptor

    /**
     * Initializes the Compliance SDK
     * @param context Can be any context. It will be derived to provide an applicationContext
     * @param config A {@link ComplianceConfig} object to configure the behavior of the SDK
     */
    fun initialize(
        context: Context,
        config: ComplianceConfig = ComplianceConfig.Builder().build()
    ) {
        appContext = context.applicationContext
        // cryptor is nullable; when it is null, the reporting steps elsewhere are skipped through
        // their null checks.
        cryptor = config.createStorage()
        this.config = config
    }

    fun initializeWithDefaults(context: Context) {
        initialize(context)
    }

    fun addListener(listener: ComplianceListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    @Throws(ComplianceException::class)
    fun loadPolicies(policyPayload: String, appLifecycleDelegate: AppLifecycleDelegate, forced: Boolean) {

        // Both checks run before any parsing, so a missing initialize or delegate fails with
        // IllegalStateException and never reaches the reporter.
        if (appContext == null) {
            throw IllegalStateException("Compliance manager not initialized")
        }
        if (config.delegate == null) {
            throw IllegalStateException("Compliance delegate not set")
        }

        this.appLifecycleDelegate = appLifecycleDelegate

        val policyJsonAdapter = moshi.adapter(CompliancePolicies::class.java)
        val policies: CompliancePolicies? = try {
            ComplianceLogger.debug("ComplianceManager", "Policy Payload is $policyPayload")
            // fromJson returns null for a JSON null payload; no policies run then, and no
            // exception is raised.
            policyJsonAdapter.fromJson(policyPayload)
        } catch (e: Exception) {
            // Any parse failure is first reported as a bad payload when storage exists, and then
            // rethrown as ComplianceException.
            ComplianceLogger.error("ComplianceManager", "Compliance payload doesn't match the model", e)
            cryptor?.let {
                val reporter = ComplianceReporter.getOrCreate(it)
                reporter.reportBadPayload()
            }

            throw ComplianceException("Compliance payload parsing failed")
        }

        policies?.let {
            // A new PolicyResultsCallback carries the forced flag through to the reporter.
            ComplianceExecutor.runPoliciesParallel(it, successCallback = PolicyResultsCallback(forced))
        }
    }

    fun runTask(task: ComplianceTask, appLifecycleDelegate: AppLifecycleDelegate) {

        if (appContext == null) {
            throw IllegalStateException("Compliance manager not initialized")
        }

        this.appLifecycleDelegate = appLifecycleDelegate

        ComplianceExecutor.runTaskParallel(task, successCallback = TaskResultCallback)
    }

    internal fun postToListeners(results: List<ComplianceTaskResult>) {
        synchronized(listeners) {
            // Delivery is posted to the main looper, so listeners are called on the main thread
            // after this method has returned.
            mainHandler.post {
                listeners.forEach { listener ->
                    listener.onComplianceTaskResults(results)
                }
            }
        }
    }

    /**
     * Uses only the first action of the first action set; a policy with an empty action_sets or
     * actions collection throws an index exception here.
     */
    internal fun complianceActionFor(p: Policy): ComplianceAction =
        p.action_sets[0].actions[0].action_type.complianceAction

    fun removeListener(listener: ComplianceListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /**
     * When no storage was created, nothing is cleared and callback is not invoked.
     */
    fun clearReports(callback: () -> Unit) {
        cryptor?.let { cryptor ->
            val reporter = ComplianceReporter.getOrCreate(cryptor)
            reporter.clearAllReports(callback)
        }
    }

    fun clearAll() {
        if (appContext == null) {
            throw IllegalStateException("Compliance manager not initialized")
        }
        ComplianceResultStore.clearResults()
        ComplianceResultStore.clearStoredReports()

        // Listeners receive a single COMPLIANT result named CLEAR_ALL after the stored results and
        // reports are cleared.
        postToListeners(
            listOf(
                ComplianceTaskResult(
                    status = ComplianceStatus.COMPLIANT, uiString = null,
                    complianceTaskName = "CLEAR_ALL",
                    failureAction = null
                )
            )
        )
    }
}
