package com.lanrilor.core.compliance

/**
 * Lets a screen follow result changes: listeners hear each batch after it is stored.
 */
object ComplianceResultNotifier {
    /**
     * Delegates to ComplianceManager; this object keeps no listeners of its own.
     */
    fun addListener(listener: ComplianceListener) = ComplianceManager.addListener(listener)

    fun removeListener(listener: ComplianceListener) = ComplianceManager.removeListener(listener)
}
