package com.lanrilor.revocationcheck

/**
 * The callback runs on the main thread; the manager invokes it only when usage is blocked.
 */
interface RevocationCheckListener {
    /**
     * Callback for a revocation status result.
     */
    fun onRevocationResult(status: Int, response: RevocationCheckResponse)
}
