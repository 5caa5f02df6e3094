/*
 * Holds one working-status response that callers can read, replace or clear.
 */
package com.vmware.ws1.wha.workingstatus

interface StatusCache {

    fun get(): WorkingStatusResponse?

    fun persist(statusResponse: WorkingStatusResponse)

    fun clear()

}
