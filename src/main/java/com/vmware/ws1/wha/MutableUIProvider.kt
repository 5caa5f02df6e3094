package com.vmware.ws1.wha

import com.vmware.ws1.wha.ui.BlockUI
import com.vmware.ws1.wha.ui.UIProvider

internal interface MutableUIProvider : UIProvider {

    /**
     * Sets frontend executor for blocking and unblocking user access to the application
     * NOTE: When this method is called previously set UI blocker is overwritten
     *
     * @param blockUIDelegate UI used to block and unblock access
     */
    fun withBlockUI(blockUIDelegate: BlockUI)

    /**
     * After this, getBlockUI() returns null.
     */
    fun clearBlockUI()
}
