/*
 * A BlockUI that does nothing: it never blocks and never holds a callback.
 */
package com.vmware.ws1.wha

import com.vmware.ws1.wha.ui.BlockUI
import com.vmware.ws1.wha.worker.ApplicationAccessStatus

internal object DisabledBlockUI : BlockUI {
    /**
     * Always reads null and ignores any assigned callback.
     */
    override var callback: BlockUI.Callback?
        get() = null
        set(value) { }

    override fun applyStatus(status: ApplicationAccessStatus) = Unit
}
