/*
 * Receives results through Android's ResultReceiver and passes them to a ResultCallback, picking
 * success or error by the result code.
 */
package com.lanrilor.sdk.shareddevice

import android.os.Bundle
import android.os.ResultReceiver

class SharedDeviceResultReceiver protected constructor() : ResultReceiver(null) {
    private lateinit var callback: ResultCallback

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Any other code is ignored.
        when (resultCode) {
            200 -> callback.onSuccess(resultData)
            400 -> callback.onError(resultData)
        }
    }

    interface ResultCallback {
        fun onSuccess(resultData: Bundle?)
        fun onError(resultData: Bundle?)
    }
}
