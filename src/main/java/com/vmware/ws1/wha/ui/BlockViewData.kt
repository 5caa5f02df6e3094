/*
 * Value object for the block screen: layout variant, optional title and message, and a button
 * label defaulting to empty.
 */
package com.vmware.ws1.wha.ui

data class BlockViewData(
    val layout: Layout = Layout.DEFAULT,
    val title: String? = null,
    val blockMessage: String? = null,
    val buttonText: String = "",
) {
    enum class Layout {
        DEFAULT,
        SYNCING,
        OUT_SYNC
    }
}
