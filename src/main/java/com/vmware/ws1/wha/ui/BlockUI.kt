/*
 * Contract for receiving access statuses, with a callback through which refresh requests leave the
 * UI.
 */
package com.vmware.ws1.wha.ui

import com.vmware.ws1.wha.worker.ApplicationAccessStatus

interface BlockUI {
    var callback: Callback?
    fun applyStatus(status: ApplicationAccessStatus)

    interface Callback {
        fun refreshSettings()
        fun refreshStatus()
    }
}
