/*
 * Contract a blocking screen uses to register itself and request refreshes.
 */
package com.vmware.ws1.wha.ui

interface BlockUIPresenter {
    fun attach(blockUIView: BlockUIView)
    fun detach(blockUIView: BlockUIView)
    fun refreshSettings()
    fun refreshStatus()
}
