/*
 * Creates an AcceptAllClassFilter on the first getMessageHelper call and returns that same
 * instance on every later call.
 */
package com.lanrilor.net

object MessageHelperHolder {
    private lateinit var messageHelper: ClassFilter

    fun getMessageHelper(): ClassFilter {
        if (!::messageHelper.isInitialized) {
            messageHelper = AcceptAllClassFilter()
        }
        return messageHelper
    }
}
