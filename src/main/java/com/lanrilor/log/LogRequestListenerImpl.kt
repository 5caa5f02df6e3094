/*
 * Uploads log files in batches for a LogTransmitter. For each path given to accept, when the
 * request asks for transmission, transmitFile opens the file, readAndTransmit splits its text into
 * chunks and transmitBatch posts each chunk. Paths that are not uploaded are kept in pendingFiles.
 * onComplete resumes the optional continuation with those paths, and onError resumes it with the
 * failure instead.
 */
package com.lanrilor.log

import android.content.Context
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.util.NetworkUtility
import com.lanrilor.util.AppLogger.debug
import com.lanrilor.util.AppLogger.error
import com.lanrilor.util.AppLogger.info
import com.lanrilor.util.IOUtils
import org.koin.core.KoinComponent
import org.koin.core.get
import java.io.File
import java.io.FileReader
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

open class LogRequestListenerImpl(
    private val context: Context,
    private val callback: Continuation<List<String>>?
) : LogTransmitter.LogRequestListener, KoinComponent {

    /**
     * Paths that were not uploaded, handed back to the caller in onComplete.
     */
    private val pendingFiles = mutableListOf<String>()

    /**
     * Returns true only when the network is up and the post answers with a status below 300; for
     * example, 200 counts as success and 404 does not.
     */
    private fun transmitBatch(logFileType: Byte, buffer: String, batchSize: Int): Boolean {
        val isNetworkConnected = NetworkUtility.isNetworkConnected(
            get<SDKContext>().context
        )
        if (!isNetworkConnected) {
            debug(TAG, "Network is not available. Transmission skipped.")
            return false
        }
        val appContext = get<Context>()
        LogPostMessage(
            appContext, null, appContext.packageName, logFileType, 1, buffer, batchSize
        ).also {
            info(TAG, "Transmitting log batch")
            it.send()

            info(TAG, "Batch transition code ${it.responseStatusCode}")

            return it.responseStatusCode < 300
        }
    }

    private fun readAndTransmit(fileReader: FileReader, logFileType: Byte, batchSize: Int): Boolean {
        var status = true
        var length = 0
        var bytesRead = 0
        var temp = CharArray(4096)
        var buffer = StringBuilder()
        // Reads 4096 chars at a time and posts whenever 524288 chars have built up, which is after
        // 128 full reads; the first failed post stops reading, and any earlier batches stay sent.
        while (length >= 0) {
            length = fileReader.read(temp)
            if (length >= 0)
                buffer.append(temp, 0, length)

            bytesRead += length
            if (bytesRead >= 524288) {
                bytesRead = 0
                status = transmitBatch(logFileType, buffer.toString(), batchSize) && status
                if (!status) {
                    return false
                }
                buffer = java.lang.StringBuilder()
            }
        }
        // Sends the text left at end of file, which is smaller than one full batch.
        if (buffer.isNotEmpty()) {
            status = transmitBatch(logFileType, buffer.toString(), batchSize) && status
        }
        return status
    }

    private fun transmitFile(logFileType: Byte, logFile: File, batchSize: Int): Boolean {
        if (!NetworkUtility.isNetworkConnected(context)) {
            debug(TAG, "Network is not available. Transmission skipped.")
            return false
        }

        // A missing or empty file counts as not sent, so accept keeps its path pending.
        if (!logFile.exists() || logFile.length() == 0L) {
            debug(TAG, "Log file is empty")
            return false
        }

        var fileReader: FileReader? = null
        return try {
            fileReader = FileReader(logFile)
            readAndTransmit(fileReader, logFileType, batchSize)
        } catch (e: Exception) {
            error(TAG, "Error processing log file", e)
            false
        } finally {
            // Runs on success, failure or exception, so the reader is closed on every path.
            IOUtils.closeQuietly(fileReader)
        }
    }

    override fun accept(path: String, logRequest: LogRequest): Boolean {
        // Only transmit-enabled file requests are uploaded here; the method returns true only for
        // a successful upload, and every other path is queued for the caller.
        if (logRequest is LogFileRequest && logRequest.isTransmitEnabled) {
            if (transmitFile(LOG_FILE_TYPE_LANRILOR, File(path), logRequest.timeoutMillis)) {
                return true
            }
            pendingFiles.add(path)
        } else {
            // Just provide the file path to transmit the log
            pendingFiles.add(path)
        }
        return false
    }

    override fun onError(e: Throwable) {
        callback?.resumeWithException(e)
    }

    override fun onComplete() {
        callback?.resume(pendingFiles)
    }

    companion object {
        private const val LOG_FILE_TYPE_LANRILOR = 1.toByte()
        private const val TAG = "LogRequestListenerImpl"
    }
}
