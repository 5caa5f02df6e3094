/*
 * Reschedules work on each run: the worker fetches ComplianceWorkScheduler from Koin, asks it to
 * restart its work with an initial delay, and always reports success.
 */
package com.lanrilor.core.compliance

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lanrilor.util.AppLogger as Logger
import org.koin.java.KoinJavaComponent

/**
 * A worker class triggered when the app has been inactive.
 */
class InactiveComplianceWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        Logger.d("InactiveComplianceWork", "App inactivity worker triggered")
        KoinJavaComponent.get<ComplianceWorkScheduler>(ComplianceWorkScheduler::class.java).restartWorkWithInitialDelay()
        return Result.success()
    }
}
