package com.lanrilor.log.rolling

import com.lanrilor.log.LogRequest
import com.lanrilor.log.LogSource
import com.lanrilor.log.LogTransmitter
import com.lanrilor.log.LogTransmitter.LogManager
import com.lanrilor.util.AppLogger
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Main class that handles retrieval of logs.
 *
 * Logs are accessed from one of the following sources:
 * 1. Closed Log Files
 * 2. The active log file.
 *
 * Additionally there are two types of Requests
 * 1. console: Logs are scraped and made available to the transmitter once.
 * 2. event: All logs in the current batch are closed and made available to the transmitter. Any new logs are
 * made available in a new batch when the current one fills.
 *
 */
class DefaultLogRetriever(private val logManager: LogManager) {

    companion object {
        private const val loggingTag = "DefaultLogRetriever"
        private val scope = CoroutineScope(Dispatchers.Default)
    }

    private var taskJob: Job? = null
    private val taskQueue = ConcurrentLinkedQueue<RetrievalTask>()
    private val listeners = HashMap<LogRequest, LogTransmitter.LogRequestListener>()
    /**
     * Each rolled file is offered to every registered listener request, so one batch can be
     * delivered several times.
     */
    private val batchCallback = { filePath: String ->
        AppLogger.verboseWithTagAndThrowable(loggingTag, "Batch of Logs completed.")

        synchronized(this@DefaultLogRetriever) { listeners.toList() }.forEach { (request, listener) ->
            enqueueFileRequest(filePath, request, listener)
        }

    }

    @Synchronized
    private fun executeTasks() {
        // Only one drain coroutine runs at a time; a task queued while it runs is picked up by the
        // same loop.
        if (taskJob?.isActive == true) return

        taskJob = scope.launch {
            try {
                // A task queued just after the loop finds the queue empty but before the job
                // completes is picked up by a new job started when this one finishes.
                while (taskQueue.isNotEmpty()) {
                    when (val task = taskQueue.poll()) {
                        is RetrievalTask.ConsoleTask -> handleConsoleTask(task)
                        is RetrievalTask.FileTask -> handleFileTask(task)
                        is RetrievalTask.DeferredFileTask -> handleDeferredFileTask(task)
                        is RetrievalTask.ErrorTask -> handleErrorTask(task)
                    }
                }
            } catch (e: Exception) {
                AppLogger.errorWithTagAndThrowable(loggingTag, "Error processing Task", e)
            } finally {
                synchronized(this@DefaultLogRetriever) { taskJob = null }
                if (taskQueue.isNotEmpty()) executeTasks()
            }
        }
    }

    private fun collectFilePaths(request: LogRequest): MutableList<String>? {
        // Closed files from time zero up to now; console requests also get the active file
        // appended last.
        val range = LogSource.TimeRangeSource(0, System.currentTimeMillis())
        val logFiles = logManager.aggregator.getFiles(range)?.toMutableList()
        if (request.type == LogRequest.TYPE_CONSOLE) {
            logManager.aggregator.getFiles(LogSource.UnspecifiedSource)?.firstOrNull()
                ?.let { activeFile ->
                    logFiles?.add(activeFile)
                }
        }
        return logFiles

    }

    private fun enqueueConsoleRequest(
        request: LogRequest,
        listener: LogTransmitter.LogRequestListener
    ) {
        AppLogger.verboseWithTagAndThrowable(
            loggingTag,
            "Processing console request"
        )
        taskQueue.add(RetrievalTask.ConsoleTask(request, listener))
        executeTasks()
    }

    private fun enqueueFileRequest(
        filePath: String,
        request: LogRequest,
        listener: LogTransmitter.LogRequestListener
    ) {
        AppLogger.verboseWithTagAndThrowable(loggingTag, "Processing file request")
        taskQueue.add(RetrievalTask.FileTask(filePath, request, listener))
        executeTasks()
    }

    private fun enqueueDeferredFileRequest(
        filePathSupplier: () -> String?,
        request: LogRequest,
        listener: LogTransmitter.LogRequestListener
    ) {
        AppLogger.verboseWithTagAndThrowable(loggingTag, "Processing file request")
        taskQueue.add(
            RetrievalTask.DeferredFileTask(
                filePathSupplier, request, listener
            )
        )
        executeTasks()
    }

    /**
     * If any request for event is pending, let's keep listening in else we can stop.
     */
    private fun updateAggregatorConfig() {
        AppLogger.debugWithTagAndThrowable(loggingTag, "updateAggregatorConfig called")
        logManager.aggregator.rolledFileListener =
            if (listeners.isNotEmpty()) batchCallback else null
    }

    private fun handleErrorTask(task: RetrievalTask.ErrorTask) {
        task.listener.onError(task.error)
    }

    private fun handleDeferredFileTask(task: RetrievalTask.DeferredFileTask) {
        // The active file is resolved when the task runs, not when the request is closed, so logs
        // written in between are included.
        task.filePathSupplier.invoke()?.let { filePath ->
            val shouldDiscard = task.listener.accept(filePath, task.request)
            // The listener returns true when it has taken the file, and the aggregator then
            // discards it.
            if (shouldDiscard) {
                logManager.aggregator.discard(LogSource.FileSource(filePath))
            }
        }
        // A listener request completes only here, on close; its initial scrape in
        // handleConsoleTask does not call onComplete.
        if (task.request.type == LogRequest.TYPE_LISTENER) {
            task.listener.onComplete()
        }
    }

    private fun handleFileTask(task: RetrievalTask.FileTask) {
        val shouldDiscard = task.listener.accept(task.filePath, task.request)
        if (shouldDiscard) {
            logManager.aggregator.discard(LogSource.FileSource(task.filePath))
        }
    }

    private fun handleConsoleTask(task: RetrievalTask.ConsoleTask) {
        collectFilePaths(task.request)?.forEach { filePath ->
            val shouldDiscard = task.listener.accept(filePath, task.request)
            if (shouldDiscard) {
                logManager.aggregator.discard(LogSource.FileSource(filePath))
            }
        }
        // Console requests complete after their single scrape.
        if (task.request.type == LogRequest.TYPE_CONSOLE) {
            task.listener.onComplete()
        }
    }

    @Synchronized
    fun closeRequest(logRequest: LogRequest) {
        AppLogger.verboseWithTagAndThrowable(loggingTag, "close request called")

        // A listener request is dropped from the map before its final file is queued, so no
        // further rolled batches reach it.
        val listener = listeners.remove(logRequest)

        // Closing a console request or an unknown request only refreshes the aggregator config.
        if (logRequest.type == LogRequest.TYPE_LISTENER && listener != null) {
            enqueueDeferredFileRequest({
                // Resolve the current active file at the time of execution.
                logManager.aggregator.getFiles(LogSource.UnspecifiedSource)?.firstOrNull()
            }, logRequest, listener)

        }

        // Once no listener requests remain, the rolled-file callback is cleared on the aggregator.
        updateAggregatorConfig()
    }

    @Synchronized
    fun processRequest(
        logRequest: LogRequest,
        logRequestListener: LogTransmitter.LogRequestListener
    ) {
        AppLogger.verboseWithTagAndThrowable(loggingTag, "processRequest called")
        try {
            // Requests made before the manager starts are dropped with no callback to the
            // listener.
            if (!logManager.isInitialized()) {
                // If Pipeline not initialized yet, just reject
                AppLogger.warnWithTagAndThrowable(
                    loggingTag, "Manager is not initialized"
                )
                return
            }
            when (logRequest.type) {
                LogRequest.TYPE_CONSOLE -> {
                    //if this is console request, it needs file based as well as active log.
                    enqueueConsoleRequest(logRequest, logRequestListener)
                }

                // Listener requests are registered first, then get the same one-time scrape as a
                // console request.
                LogRequest.TYPE_LISTENER -> {
                    //register to listeners map and add pending log request.
                    listeners[logRequest] = logRequestListener
                    enqueueConsoleRequest(logRequest, logRequestListener)
                }
            }
            //Enable if we have any callbacks pending
            updateAggregatorConfig()
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(
                loggingTag,
                "Error processing Log Request",
                e
            )
        }
    }

    private sealed class RetrievalTask {

        class ConsoleTask(val request: LogRequest, val listener: LogTransmitter.LogRequestListener) :
            RetrievalTask()

        class FileTask(
            val filePath: String,
            val request: LogRequest,
            val listener: LogTransmitter.LogRequestListener
        ) : RetrievalTask()

        class DeferredFileTask(
            val filePathSupplier: () -> String?,
            val request: LogRequest,
            val listener: LogTransmitter.LogRequestListener
        ) : RetrievalTask()

        /**
         * Fields are lateinit and must both be set before the task is queued, or handling it
         * throws.
         */
        class ErrorTask : RetrievalTask() {
            lateinit var error: Throwable
            lateinit var listener: LogTransmitter.LogRequestListener
        }
    }

}
