package com.lanrilor.log

import com.lanrilor.sdk.LanriLorSDKException

/**
 * The two sides of log transmission: the manager that owns the pipeline's filter, template and
 * aggregator, and the listener that is handed the log files of a request.
 */
object LogTransmitter {

    interface LogManager {
        var filter: AggregationFilter
        val template: LogTemplate<String>
        val aggregator: LogAggregator
        fun isInitialized(): Boolean
        fun start(): LogManager
    }

    interface LogRequestListener {
        /**
         * Takes one log file of [logRequest]; true means the file has been dealt with and may be
         * discarded.
         */
        @Throws(LanriLorSDKException::class)
        fun accept(path: String, logRequest: LogRequest): Boolean
        /**
         * Takes failures as a Throwable, apart from the checked exception accept declares.
         */
        fun onError(e: Throwable)
        fun onComplete()
    }
}
