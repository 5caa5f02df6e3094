/*
 * Uploads a compressed device log to the console through SDKLogManager and continues the chain
 * from the listener. Both onError and onComplete call the next handler, so a failed upload does
 * not stop the chain, but later handlers wait until one of them fires.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers

import android.content.Context
import com.lanrilor.log.LogFileRequest
import com.lanrilor.log.LogRequest
import com.lanrilor.log.LogRequestListenerImpl
import com.lanrilor.log.SDKLogManager
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger

class FetchDeviceLogHandler : SDKDataModelHandler() {

    override fun handle(dataModel: SDKDataModel?) {
        val context: Context = SdkContextHolder.getSdkContext().getContext()

        val logRequest = LogFileRequest(context)
        logRequest.requestType = LogRequest.TYPE_CONSOLE
        logRequest.fileType = 1
        logRequest.setCompressed(true)
        // 10000 ms, that is 10 seconds, before the request times out.
        logRequest.timeoutMillis = 10000
        AppLogger.infoWithTagAndThrowable(TAG, "Sending device log to console")
        SDKLogManager.submitLogRequest(context, logRequest, object : LogRequestListenerImpl(context, null) {

            override fun onError(e: Throwable) {
                // The base listener's error handling runs first, then the chain continues as it
                // does on success.
                super.onError(e)
                AppLogger.infoWithTagAndThrowable(TAG, "There was an error sending device log")
                handleNextHandler(dataModel)
            }

            override fun onComplete() {
                super.onComplete()
                AppLogger.infoWithTagAndThrowable(TAG, "Log was sent successfully")
                handleNextHandler(dataModel)
            }
        })
    }

    companion object {
        private const val TAG = "FetchDeviceLogHandler"
    }
}
