/*
 * LogCallback for the legacy provider: each file is either uploaded to the console at once through
 * SDKManager or added to a list. The list is handed back by resuming the continuation on flush or
 * on error.
 */
package com.lanrilor.log

import android.content.Context
import com.lanrilor.log.callbacks.LogCallback
import com.lanrilor.sdk.SDKManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class LegacyLogFileCollector(private val context: Context,private val continuation: Continuation<List<String>>?): LogCallback {
    private val collectedFiles = ArrayList<String>()
    override fun send(file: String, request: LogRequest): Boolean {
        // Uploaded files are not added to the list, so the resumed list holds only files that were
        // not sent to the console.
        if (request is LogRequest && request.uploadToConsole)
            SDKManager.init(context).uploadApplicationLogs(listOf(file))
        else
            collectedFiles.add(file)
        return false
    }

    override fun onError(throwable: Throwable) {
        // Resumes with whatever was gathered, so the waiting coroutine is not left suspended; a
        // Kotlin continuation takes one resume, so only the first of flush or onError can complete
        // it.
        continuation?.resume(collectedFiles)
    }

    override fun flush() {
        continuation?.resume(collectedFiles)
    }
}
