package com.lanrilor.core.compliance

import android.content.Context
import java.util.concurrent.Callable

/**
 * One compliance check. The executor runs it through [call] off the main thread; the result of
 * [evaluate] is the check's verdict.
 */
abstract class ComplianceTask : Callable<ComplianceTaskResult> {

    abstract val taskName: String

    /**
     * An exception thrown here reaches the executor through call().
     */
    abstract fun evaluate(): ComplianceTaskResult

    /**
     * The application context the compliance manager was initialized with.
     */
    protected val context: Context
        get() = ComplianceManager.context!!

    /**
     * The scheduler delegate of the compliance configuration, for tasks that check again later.
     */
    protected val scheduler: ComplianceWorkScheduler?
        get() = ComplianceManager.config.scheduler

    /**
     * False unless a task overrides it.
     */
    open fun isSchedulable(): Boolean = false

    /**
     * Compliant with no message: the result for a check with nothing to report.
     */
    protected fun defaultResult(): ComplianceTaskResult =
        ComplianceTaskResult(ComplianceStatus.COMPLIANT, null, taskName, null)

    protected fun compliantResult(message: String?): ComplianceTaskResult =
        ComplianceTaskResult(ComplianceStatus.COMPLIANT, message, taskName, null)

    override fun call(): ComplianceTaskResult = evaluate()
}
