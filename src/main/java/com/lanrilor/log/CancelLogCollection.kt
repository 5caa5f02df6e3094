/*
 * WorkManager coroutine worker that logs the cancellation, finishes any pending log request
 * through SDKLogManager, then reports success.
 */
package com.lanrilor.log

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lanrilor.util.AppLogger

class CancelLogCollection (val context: Context, params: WorkerParameters): CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        AppLogger.info("RollingLogManager", "Cancelling Log Collection")
        SDKLogManager.finishPendingRequest(context)
        return Result.success()
    }
}
