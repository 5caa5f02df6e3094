/*
 * Stores a single task result and posts it to listeners as a one-item list.
 */
package com.lanrilor.core.compliance

internal object TaskResultCallback : (ComplianceTaskResult) -> Unit {
    override fun invoke(it: ComplianceTaskResult) {
        ComplianceResultStore.storeResult(it)
        ComplianceManager.postToListeners(listOf(it))
    }
}
