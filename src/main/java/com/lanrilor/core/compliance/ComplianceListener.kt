/*
 * Receives the list of results produced by a run of compliance tasks.
 */
package com.lanrilor.core.compliance

interface ComplianceListener {
    fun onComplianceTaskResults(results: List<ComplianceTaskResult>)
}
