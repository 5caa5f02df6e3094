/*
 * Decides whether app data must be wiped because the device looks compromised. evaluate gets a
 * CompromiseDetector through Koin and runs the root checks only when the injected policy is
 * enabled, blocking until the result arrives. A compromised device gives NON_COMPLIANT and a clean
 * one gives COMPLIANT; a disabled policy falls back to defaultResult. If the wait is interrupted
 * or the check itself throws, the result is UNKNOWN with a BLOCK action and a user-facing message,
 * not a wipe.
 */
package com.lanrilor.core.compliance.task

import com.lanrilor.core.compliance.ComplianceAction
import com.lanrilor.core.compliance.ComplianceStatus
import com.lanrilor.core.compliance.ComplianceTask
import com.lanrilor.core.compliance.ComplianceTaskResult
import com.lanrilor.core.security.CompromiseDetector
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import com.lanrilor.util.AppLogger
import java.util.concurrent.ExecutionException
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Compliance check to wipe app only based on LanriLor rooted check
 */
open class CompromisedProtectionTask(private val compromisedPolicy: CompromisedPolicy) : ComplianceTask(), KoinComponent {
    /**
     * Read on every evaluate call, so a policy that changes its flag takes effect at the next
     * evaluation.
     */
    abstract class CompromisedPolicy {
        abstract val isEnabled: Boolean
    }

    override val taskName: String = "CompromisedProtection"

    override fun evaluate(): ComplianceTaskResult {
        val detectionService = get<CompromiseDetector>()
        return try {
            if (compromisedPolicy.isEnabled) {
                // get() blocks the calling thread until the checks finish; the
                // InterruptedException and ExecutionException it can throw are the two cases
                // caught below.
                val rootCheckResult = detectionService.runRootChecks(context, CompromiseDetector.RootCheckType.LANRILOR_ROOT_DETECTION).get()

                AppLogger.verboseWithTag("CompromisedProtection", "compromise detected clear app if policy enabled")
                if (rootCheckResult.isCompromised) {
                    logReasonCodes(rootCheckResult.errorCodes)
                }
                // The wipe action and COMPROMISE_DETECTED_AW reason are attached in both outcomes,
                // so only the status tells them apart.
                return ComplianceTaskResult(
                    status = if (rootCheckResult.isCompromised) ComplianceStatus.NON_COMPLIANT else ComplianceStatus.COMPLIANT,
                    uiString = null,
                    complianceTaskName = taskName,
                    failureAction = ComplianceAction.WIPE_APP_DATA,
                    payload = ClearReasonCode.COMPROMISE_DETECTED_AW
                )
            } else {
                defaultResult()
            }
        } catch (e: InterruptedException) {
            AppLogger.errorWithTagAndThrowable("CompromisedProtection", "Unable to complete compromised protection check", e)
            ComplianceTaskResult(
                status = ComplianceStatus.UNKNOWN,
                uiString = "Unable to perform compromised protection check",
                complianceTaskName = taskName,
                failureAction = ComplianceAction.BLOCK
            )
        } catch (e: ExecutionException) {
            AppLogger.errorWithTagAndThrowable("CompromisedProtection", "Unable to complete compromised protection check", e)
            ComplianceTaskResult(
                status = ComplianceStatus.UNKNOWN,
                uiString = "Unable to perform compromised protection check",
                complianceTaskName = taskName,
                failureAction = ComplianceAction.BLOCK
            )
        }
    }

    /**
     * Joins the codes in the set's iteration order, so {3, 7} gives "Reason code: 3, 7". An empty
     * set gives just "Reason code: " because the range 0..-1 is empty.
     */
    private fun logReasonCodes(errorCodes: Set<Int>) {
        val reasonCodeMessageBuilder = StringBuilder("Reason code: ")
        for (i in 0..errorCodes.size - 1) {
            reasonCodeMessageBuilder.append(errorCodes.elementAt(i))
            if (i < errorCodes.size - 1) {
                reasonCodeMessageBuilder.append(", ")
            }
        }
        AppLogger.verboseWithTag("CompromisedProtection", reasonCodeMessageBuilder.toString())
    }
}
