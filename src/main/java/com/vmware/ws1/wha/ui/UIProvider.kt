/*
 * Supplies an optional BlockUI and says whether the application may be blocked.
 */
package com.vmware.ws1.wha.ui

interface UIProvider {
    fun getBlockUI(): BlockUI?
    fun allowApplicationBlock(): Boolean
}
