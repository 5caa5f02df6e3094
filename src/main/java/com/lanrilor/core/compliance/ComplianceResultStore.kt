package com.lanrilor.core.compliance

/**
 * The latest result of each policy and task, by name.
 */
object ComplianceResultStore {

    /**
     * Insertion order is kept, so lists follow the order in which names were first stored, and a
     * name stored again keeps its place.
     */
    private val results = linkedMapOf<String, ComplianceTaskResult>()

    @Synchronized
    fun storeResult(result: ComplianceTaskResult) {
        results[result.complianceTaskName] = result
    }

    @Synchronized
    fun storeResults(taskResults: List<ComplianceTaskResult>) {
        // Entering the lock again in storeResult is fine because JVM monitors are reentrant.
        taskResults.forEach { storeResult(it) }
    }

    @Synchronized
    fun getResult(name: String): ComplianceTaskResult? = results[name]

    /**
     * The non-compliant results that call for [action].
     */
    @Synchronized
    fun findByAction(action: ComplianceAction): List<ComplianceTaskResult> =
        results.values.filter { it.status == ComplianceStatus.NON_COMPLIANT && it.failureAction == action }

    /**
     * Not synchronized itself, since findByAction takes the lock.
     */
    fun getResults(action: ComplianceAction): List<ComplianceTaskResult> = findByAction(action)

    /**
     * Every non-compliant result, whatever its action.
     */
    @Synchronized
    fun getErrors(): List<ComplianceTaskResult> =
        results.values.filter { it.status == ComplianceStatus.NON_COMPLIANT }

    /**
     * The messages of the results that call for [action], one a line; blank when there are none.
     */
    fun getDisplayMessage(action: ComplianceAction): String =
        findByAction(action).mapNotNull { it.uiString }.joinToString("\n")

    @Synchronized
    fun clearResults() {
        results.clear()
    }

    /**
     * Drops the policy statuses kept for reporting.
     */
    fun clearStoredReports() {
        // Does nothing when there is no cryptor or preference instance; otherwise it clears every
        // key in that preference file.
        ComplianceManager.getCryptor()?.preferenceInstance?.edit()?.clear()?.apply()
    }
}
