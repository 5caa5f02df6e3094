/*
 * Overrides how JobIntentService takes work off its queue. If the base dequeue throws a
 * SecurityException, the exception is caught, logged and reported as a preference failure that
 * names the subclass, and the service gets no work item, as it would from an empty queue. The
 * override only forwards to dequeueWorkSafely, which holds the try block.
 */
@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")

package androidx.core.app

import com.lanrilor.storage.PreferenceErrorListener
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ReportAdapterUtils

/**
 * JobIntentService that catches a SecurityException thrown while dequeuing work,
 * logs and reports it, and then returns no work item.
 */
abstract class JobIntentWrapperService : JobIntentService() {

    override fun dequeueWork(): JobIntentService.GenericWorkItem? {
        return dequeueWorkSafely()
    }

    fun dequeueWorkSafely(): JobIntentService.GenericWorkItem? {
        // Starts as null and stays null when the base call throws, so null is what the caller
        // receives in that case.
        var work: JobIntentService.GenericWorkItem? = null
        try {
            work = super.dequeueWork()
        } catch (e: SecurityException) {
            val errorMessage = "Ignoring dequeueWork security exception purposefully " + javaClass.simpleName
            AppLogger.errorWithTagAndThrowable(TAG, errorMessage, e)
            ReportAdapterUtils.reportPreferenceFailures(
                    this,
                    PreferenceErrorListener.PreferenceErrorCode.ANDROID_JOBINTENTSERVICE_DEQUEUE_OPERATION_ISSUE,
                    errorMessage
            )
        }

        return work
    }

    companion object {
        private const val TAG = "JobIntentWrapperService"
    }
}
