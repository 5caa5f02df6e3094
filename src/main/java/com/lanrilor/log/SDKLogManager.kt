/*
 * Runs one shared log pipeline and the timed log requests made against it. initializeLogger builds
 * the pipeline and retriever once, or, in an anchor package, only clears stored logs. Requests
 * then pass through submitLogRequest, which sets the pipeline's filter and appender and hands the
 * request to the retriever. A type-2 (timed) request stores its id, period and level in default
 * shared preferences and enqueues a unique "TimedLogCollector" WorkManager job, delayed by its
 * duration. finishPendingRequest reads those values back, clears them and closes the request.
 * Every public entry point returns early until initializeLogger has built the pipeline.
 */
package com.lanrilor.log

import android.content.Context
import android.preference.PreferenceManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.await
import com.lanrilor.log.rolling.DefaultLogPipeline
import com.lanrilor.log.rolling.DefaultLogRetriever
import com.lanrilor.log.rolling.RollingFileAggregator
import com.lanrilor.sdk.AnchorAppInfo
import com.lanrilor.util.AppLogger
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object SDKLogManager  {

    lateinit var defaultLogRetriever: DefaultLogRetriever
        private set
    lateinit var defaultLogPipeline: DefaultLogPipeline
        private set

    /**
     * Set in both branches of initializeLogger, so later calls do nothing even in an anchor
     * package, where no pipeline exists.
     */
    private var initialized = false

    /**
     * Blocks the calling thread on the WorkManager query and checks only the first entry.
     */
    private fun canEnqueueRequest(context: Context, m: LogFileRequest) : Boolean {
        val manager = WorkManager.getInstance(context.applicationContext)
        val workInfo = runBlocking {
            manager.getWorkInfosForUniqueWork("TimedLogCollector").await()
        }
        // Example: with logPeriod 300 and logLevel 3 saved and the job still running, a request
        // for 300 s at level 3 gives false. A request for 600 s gives true and replaces the
        // running job.
        if (workInfo.isNotEmpty() && !workInfo[0].state.isFinished && isSavedTimedRequest(context, m)) {
            return false
        }
        return true
    }

    /** Whether the request has the period and level saved for the active timed request. */
    private fun isSavedTimedRequest(context: Context, m: LogFileRequest): Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Missing keys read as 0, so a request with duration 0 and level 0 matches when nothing is
        // saved.
        return sharedPreferences.getInt("logPeriod", 0) == m.duration &&
            sharedPreferences.getInt("logLevel", 0) == m.logLevel
    }

    private fun cancelTimedLogCollection(context: Context) {
        AppLogger.debugWithTag("SDKLogRetriever", "cancelling Job for log completion")
        WorkManager.getInstance(context).cancelUniqueWork("TimedLogCollector")
    }

    /**
     * The preferences are written before enqueueing so finishPendingRequest can rebuild this
     * request from them.
     */
    private fun scheduleLogCompletion(context: Context, m: LogFileRequest) {
        AppLogger.debugWithTag("SDKLogRetriever", "Setting Job for log completion")
        val manager = WorkManager.getInstance(context.applicationContext)
        if (canEnqueueRequest(context, m)) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = sharedPreferences.edit()
            editor.putLong("logRequestId", m.requestId)
            editor.putInt("logPeriod", m.duration)
            editor.putInt("logLevel", m.logLevel)
            editor.apply()
            // The delay is the duration in seconds; a duration of 300 runs CancelLogCollection
            // about five minutes later.
            val requestObj =
                OneTimeWorkRequestBuilder<CancelLogCollection>().setInitialDelay(
                    m.duration.toLong(), TimeUnit.SECONDS
                ).build()
            // REPLACE cancels any unfinished job under this name, so at most one timed collection
            // is pending.
            manager.enqueueUniqueWork(
                "TimedLogCollector",
                ExistingWorkPolicy.REPLACE,
                requestObj
            )
        }
    }

    private fun isPipelineInitialized() : Boolean {
        return ::defaultLogPipeline.isInitialized
    }

    private fun getPendingTimedRequest(context: Context) : WorkInfo? {
        val manager = WorkManager.getInstance(context.applicationContext)
        val workInfo = runBlocking {
            manager.getWorkInfosForUniqueWork("TimedLogCollector").await()
        }
        return if (workInfo.isNotEmpty()) workInfo[0] else null
    }

    /**
     * Acts only when the rebuilt request has uploadToConsole set. If that request has expired, it
     * is finished and its job cancelled, but only when a job entry exists and is unfinished.
     * Otherwise it is collected again with consentRequired true, which skips the check for a
     * repeated timed request.
     */
    private fun resumePendingRequest(context: Context) {
        val logRequest = LogFileRequest(context)
        // SDK is in the middle of a timed log collection
        if (logRequest.uploadToConsole) {
            if (logRequest.isExpired()) {
                // There is no pending job to finish this request
                val workInfo = getPendingTimedRequest(context) ?: return
                if (!workInfo.state.isFinished) {
                    finishPendingRequest(context, true)
                }
            } else {
                // No dispatcher is given, so collectLogs runs on Dispatchers.Default in a scope
                // tied to no lifecycle.
                CoroutineScope(Job()).launch {
                    collectLogs(context, logRequest, true)
                }
            }
        }
    }

    /**
     * Saved keys missing from preferences come back as 0. They are removed before closeRequest, so
     * isSavedTimedRequest stops matching the finished request. Pass shouldCancel true to also
     * cancel the unique job.
     */
    fun finishPendingRequest(context: Context, shouldCancel: Boolean = false) {
        if (!isPipelineInitialized()) {
            return
        }
        val logRequest = LogFileRequest(context)
        logRequest.requestType = 2
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
        logRequest.requestId = sharedPreferences.getLong("logRequestId", 0L)
        logRequest.duration = sharedPreferences.getInt("logPeriod", 0)
        logRequest.logLevel = sharedPreferences.getInt("logLevel", 0)
        sharedPreferences.edit().remove("logPeriod").remove("logLevel").remove("logRequestId")
            .apply()

        defaultLogRetriever.closeRequest(logRequest)
        if (shouldCancel) {
            cancelTimedLogCollection(context)
        }
    }

    /**
     * Both branches write to <filesDir>/sdk_logs. A null or non-timed request takes its level from
     * the provider's logging profile. A timed request uses its own level and an appender with an
     * 8192 buffer.
     */
    private fun configurePipeline(context: Context, logRequest: LogFileRequest?) {
        if (logRequest == null || logRequest.requestType != 2) {
            defaultLogPipeline.filter =
                LogFilter(LogInfoProviderHolder.getProvider().getLoggingProfile(context).modeCode)
            defaultLogPipeline.aggregator.setAppender(LogSchema(StringBuilder().append("").append(context.filesDir.path).append(File.separator).append("sdk_logs").toString()))
        } else {
            defaultLogPipeline.filter = LogFilter(logRequest.logLevel)
            val bufferSize =
                8192
            defaultLogPipeline.aggregator.setAppender(
                LogSchema(StringBuilder().append("").append(context.filesDir.path).append(File.separator).append("sdk_logs").toString(), bufferSize = bufferSize)
            )
        }

        // Scheduling runs after the new appender is set, and only for type 2.
        scheduleCompletionIfNeeded(context, logRequest)
    }

    private fun scheduleCompletionIfNeeded(context: Context, logRequest: LogFileRequest?) {
        if (logRequest != null && logRequest.requestType == 2) {
            scheduleLogCompletion(context, logRequest)
        }
    }

    /**
     * Suspends until the provider's listener resumes the continuation passed to collectLogFiles.
     * If the listener never resumes it, the caller waits forever. Returns null without suspending
     * when there is no pipeline or when submitLogRequest would drop the request.
     */
    suspend fun collectLogs(
        context: Context,
        logRequest: LogFileRequest,
        consentRequired: Boolean
    ): List<String>? {
        if (!isPipelineInitialized()) {
            return null
        }
        // A timed request that submitLogRequest would drop as already running yields null here.
        if (!consentRequired && logRequest.requestType == 2 && isSavedTimedRequest(context, logRequest)) {
            return null
        }
        return suspendCoroutine { continuation ->
            submitLogRequest(
                context,
                logRequest,
                LogInfoProviderHolder.getProvider().collectLogFiles(context, continuation),
                consentRequired
            )
        }
    }

    /**
     * Locks on the SDKLogManager object, the same monitor used by the other overload and by
     * requestLogs.
     */
    @Synchronized
    fun initializeLogger(context: Context) {
        AppLogger.debugWithTag( "SDKLogRetriever", "initializeLogger() called")
        // Uses filter level 4 and a rolling aggregator on <filesDir>/sdk_logs.
        initializeLogger(
            context,
            LogFilter(4),
            TimestampLogFormatter(),
            RollingFileAggregator(LogSchema(StringBuilder().append("").append(context.filesDir.path).append(File.separator).append("sdk_logs").toString()))
        )
    }

    @Synchronized
    fun initializeLogger(context: Context, filter: LogFilter, template: LogTemplate<String>, aggregator: LogAggregator) {
        AppLogger.debugWithTag("SDKLogRetriever", "initializeLogger() called: $initialized")
        if (!initialized) {
            // An anchor package gets no pipeline, so every other entry point stays a no-op there.
            if (!AnchorAppInfo.packageNames.contains(context.packageName)) {
                // User app, initialize logging pipeline
                defaultLogPipeline = DefaultLogPipeline(filter, template, aggregator)
                defaultLogPipeline.start()
                defaultLogPipeline.installUncaughtExceptionHandler()

                // The pipeline is started before it is attached to AppLogger.
                AppLogger.addAppender(defaultLogPipeline.pipeline)

                // The retriever must exist before resumePendingRequest, because
                // finishPendingRequest calls it.
                defaultLogRetriever = DefaultLogRetriever(defaultLogPipeline)
                resumePendingRequest(context)
            } else {
                // Anchor App, attempt to clean up old logs
                CoroutineScope(Job()).launch {
                    // The range 0 to now covers every log stored up to this moment.
                    val files = aggregator.query(LogSource.TimeRangeSource(0, System.currentTimeMillis()))?.size ?: 0
                    AppLogger.debugWithTag("SDKLogRetriever", "Aggregator has $files files")
                    if (files == 0) {
                        return@launch
                    }
                    AppLogger.debugWithTag( "SDKLogRetriever", "Started clearing sdk logs")
                    aggregator.remove(LogSource.TimeRangeSource(0, System.currentTimeMillis()))
                    // Reached only when at least one file was found.
                    aggregator.close()
                }
            }
            initialized = true
        }
    }

    @Synchronized
    fun requestLogs(context: Context, logDuration: Int, logLevel: Int, isTimed: Boolean) {
        if (!isPipelineInitialized()) {
            return
        }
        val logRequest = LogFileRequest(context)
        // Example: a logDuration of 60 gives type 1 and keeps the constructor's duration and
        // level. A logDuration of 300 gives type 2 with a 300 s job.
        if (logDuration <= 60) {
            logRequest.requestType = 1
        } else {
            logRequest.requestType = 2
            logRequest.duration = logDuration
            logRequest.logLevel = logLevel
            // Zeroing startTime makes submitLogRequest stamp a fresh start time and request id.
            logRequest.startTime = 0L
        }
        logRequest.setRequestCompleted(false)
        logRequest.uploadToConsole = isTimed
        // consentRequired defaults to false, so a timed request matching the saved period and
        // level is dropped.
        submitLogRequest(context, logRequest, LogInfoProviderHolder.getProvider().collectLogFiles(context, null))
    }

    fun submitLogRequest(context: Context, logRequest: LogFileRequest? = null, callback: LogTransmitter.LogRequestListener? = null, consentRequired: Boolean = false) {
        if (!isPipelineInitialized()) {
            return
        }
        // A timed request repeating the saved one is ignored unless consentRequired is set.
        if (logRequest != null && logRequest.requestType == 2) {
            if (!consentRequired && isSavedTimedRequest(context, logRequest)) {
                return
            }
        }
        if (logRequest != null) {
            // Both values come from the current time in milliseconds, read separately, so they can
            // differ by a millisecond.
            if (logRequest.startTime == 0L) {
                logRequest.startTime = System.currentTimeMillis()
                logRequest.requestId = System.currentTimeMillis()
            }
        }
        configurePipeline(context, logRequest)
        logRequest?.saveSettings()
        // A null request becomes a plain LogRequest, and a null callback becomes the provider's
        // listener with no continuation.
        defaultLogRetriever.processRequest(logRequest ?: LogRequest(context), callback ?: LogInfoProviderHolder.getProvider().collectLogFiles(context, null))
    }

    /**
     * The level changes only when the current filter is a LogFilter. The next configurePipeline
     * replaces the filter and discards this level.
     */
    fun setLogLevel(logLevel: Int) {
        if (!isPipelineInitialized()) {
            return
        }
        val filter = defaultLogPipeline.filter
        if (filter is LogFilter) {
            filter.level = logLevel
        }
    }
}
