package com.lanrilor.util

import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SDKContextException
import com.lanrilor.sdk.context.SdkContextHolder

/**
 * Guards work that needs the SDK context past its IDLE state.
 */
object SdkInitGuard {

    @JvmStatic
    @Throws(SDKContextException::class)
    fun ensureSdkInitialized() {
        // Only IDLE is rejected; every other state passes.
        if (SdkContextHolder.getInstance().state == SDKContext.State.IDLE) {
            // Declared with @Throws, so Java callers must handle the checked exception.
            throw SDKContextException("SDK context is not initialized")
        }
    }
}
