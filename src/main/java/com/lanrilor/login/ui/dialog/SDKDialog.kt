/*
 * Defines dialog types, each with the string tag that identifies it.
 */
package com.lanrilor.login.ui.dialog

class SDKDialog {
    internal enum class Type(val tag: String) {
        ERROR("error_dialog"),
        INFO("error_info_dialog"),
    }
}
