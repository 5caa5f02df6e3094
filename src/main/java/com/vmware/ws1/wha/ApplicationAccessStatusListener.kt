package com.vmware.ws1.wha

import com.vmware.ws1.wha.worker.ApplicationAccessStatus

/**
 * Listens application access status.
 */
interface ApplicationAccessStatusListener {

    /**
     * Shows that the workflow is completed with the status. If an error
     * happens on the way, [error] describes its type
     * @param status status of application access
     * @param error if an error happened on the way
     */
    fun completed(status: ApplicationAccessStatus, error: Throwable? = null)
}
