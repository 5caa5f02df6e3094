/*
 * Decides whether the app may be blocked right now, and holds the block UI that can be replaced or
 * cleared.
 */
package com.vmware.ws1.wha

import com.vmware.ws1.wha.ui.BlockUI

internal class UIProviderImpl(
    private val activityLifecycleDelegate: ActivityLifecycleDelegate
) : MutableUIProvider {
    private var blockUIDelegate: BlockUI? = null

    /**
     * Returns false when the app is not in the foreground. A foreground activity implementing
     * BlockController makes the final decision; otherwise the result is true, even when no
     * activity is tracked.
     */
    override fun allowApplicationBlock(): Boolean {
        if (!activityLifecycleDelegate.isInForeground()) return false

        val activity = activityLifecycleDelegate.foregroundActivity()

        return if (activity is BlockController) activity.applicationBlockAllowed() else true
    }

    override fun getBlockUI(): BlockUI? = blockUIDelegate

    override fun withBlockUI(blockUIDelegate: BlockUI) {
        this.blockUIDelegate = blockUIDelegate
    }

    override fun clearBlockUI() {
        this.blockUIDelegate = null
    }
}
