/*
 * Forwards results sent to this ResultReceiver to a listener: code 0 calls onSuccess and code 1
 * calls onFailure.
 */
package com.lanrilor.sdk

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

class AuthHealthCheckResultReceiver(private val listener: Listener) : ResultReceiver(null as Handler?) {

    // 0 for onSuccess
    // 1 for onFailure
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Any other result code is ignored.
        when (resultCode) {
            0 -> listener.onSuccess(resultData)
            1 -> listener.onFailure(resultData)
        }
    }

    interface Listener {
        fun onSuccess(bundle: Bundle?)
        fun onFailure(bundle: Bundle?)
    }

}
