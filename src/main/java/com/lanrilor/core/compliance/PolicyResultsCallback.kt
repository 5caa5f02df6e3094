/*
 * Handles a batch of policy results: maps each one to a ComplianceTaskResult, stores them, passes
 * the raw results to the reporter when storage exists, and then posts them to listeners.
 */
package com.lanrilor.core.compliance

internal class PolicyResultsCallback(private val forced: Boolean) :
    (List<CompliancePolicyResult>) -> Unit {
    override fun invoke(it: List<CompliancePolicyResult>) {
        val taskResults = it.map {
            ComplianceTaskResult(
                it.status,
                it.reason,
                it.policy.name,
                ComplianceManager.complianceActionFor(it.policy),
                it.reason
            )
        }

        ComplianceResultStore.storeResults(taskResults)

        // Reporting comes before listener notification and is skipped when initialize produced no
        // storage.
        if (ComplianceManager.getCryptor() != null) {
            val reporter = ComplianceReporter.getOrCreate(ComplianceManager.getCryptor()!!)
            reporter.reportPolicyResults(it, forced)
        }

        ComplianceManager.postToListeners(taskResults)
    }
}
