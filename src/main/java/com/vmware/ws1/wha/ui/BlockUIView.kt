/*
 * Contract for a screen that can show blocking content or clear it.
 */
package com.vmware.ws1.wha.ui

interface BlockUIView {
    fun block(data: BlockViewData)
    fun unblock()
}
