/*
 * Joins an aggregation filter, a string template and a LogAggregator into one LogHandler, exposed
 * as pipeline. That handler accepts records only after start has run and while the aggregator is
 * active. start sets the initialized flag and then starts the aggregator only if it is inactive.
 * installUncaughtExceptionHandler chains onto the previous default handler: it writes the crash at
 * ASSERT level, closes the aggregator and then passes the crash on.
 */
package com.lanrilor.log.rolling

import android.util.Log
import com.lanrilor.log.AggregationFilter
import com.lanrilor.log.LogAggregator
import com.lanrilor.log.LogHandler
import com.lanrilor.log.LogTemplate
import com.lanrilor.log.LogTransmitter
import com.lanrilor.util.AppLogger

private const val loggingTag = "DefaultLogPipeline"

class DefaultLogPipeline(
    override var filter: AggregationFilter,
    override val template: LogTemplate<String>,
    override val aggregator: LogAggregator,
) : LogTransmitter.LogManager {

    private var initialized = false

    override fun isInitialized(): Boolean {
        return initialized
    }

    private val errorCallback: (error: Throwable) -> Unit = {
        AppLogger.warnWithTagAndThrowable(loggingTag, "Aggregator Error. Reinitializing")
        this.initializeAggregator()
    }

    private fun initializeAggregator() {
        AppLogger.debugWithTagAndThrowable(loggingTag, "initializeAggregator called")
        if (!aggregator.isActive) {
            aggregator.start()
        }
    }

    val pipeline = object : LogHandler<String, String>(
        { level, tag, msg, throwable -> filter.accept(level, tag, msg, throwable) },
        template,
        aggregator
    ) {
        override fun isEnabled(): Boolean {
            // Checked on every write, so records are dropped rather than queued before start or
            // once the aggregator stops.
            if (!initialized || !aggregator.isActive) {
                return false
            }
            return true
        }
    }

    @Synchronized
    override fun start(): LogTransmitter.LogManager {
        initialized = true
        initializeAggregator()
        return this
    }

    fun installUncaughtExceptionHandler(): DefaultLogPipeline {
        val defaultHandler =
            Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            if (pipeline.isEnabled()) {
                val message = throwable.message ?: "Uncaught Exception"
                pipeline.write(Log.ASSERT, loggingTag, message, throwable)
            }
            // Waits half a second so the crash record can reach the aggregator before it is
            // closed.
            Thread.sleep(500)

            //close the aggregator before handing over to the previous handler
            aggregator.close()
            defaultHandler.uncaughtException(thread, throwable)
        }

        return this
    }
}
