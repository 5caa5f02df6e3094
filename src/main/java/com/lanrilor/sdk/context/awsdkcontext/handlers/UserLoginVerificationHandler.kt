/*
 * Checks login verification on the IO dispatcher and marks the data model as pending when the
 * login is not verified, then continues the chain on the main thread.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers

import android.content.Context
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserLoginVerificationHandler(val context: Context): SDKDataModelHandler() {

        override fun handle(dataModel: SDKDataModel?) {
            AppLogger.debugWithTagAndThrowable(TAG, "handle() called")
            // Each call creates a new scope, and nothing here keeps or cancels it.
            val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            coroutineScope.launch {
                //check the isLoginVerified()
                if(dataModel != null && !dataModel.isLoginVerified(context)) {
                    dataModel.setLoginVerificationPending(true)
                }

                // Runs for a null model too, and switches back to Main so later handlers run
                // there.
                withContext(Dispatchers.Main){
                    handleNextHandler(dataModel)
                }

            }
        }

        companion object {


            private const val TAG = "UserLoginVerificationHandler"
        }
}
