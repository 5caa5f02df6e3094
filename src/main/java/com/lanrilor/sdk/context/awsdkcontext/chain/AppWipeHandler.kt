package com.lanrilor.sdk.context.awsdkcontext.chain

import android.content.Context
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.sdk.context.awsdkcontext.handlers.ClearAppDataHandler
import com.lanrilor.sdk.context.awsdkcontext.handlers.ConsoleUnEnrollHandler
import com.lanrilor.sdk.context.awsdkcontext.handlers.FetchDeviceLogHandler
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler
import com.lanrilor.sdk.context.awsdkcontext.handlers.SdkClearAppHandler
import com.lanrilor.sdk.context.awsdkcontext.handlers.SdkStateHandler
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import com.lanrilor.util.AppLogger

/**
 * AppWipeHandler is a class responsible to initiate app wipe operations and maintain chain of hierarchy.
 *
 */
internal open class AppWipeHandler @JvmOverloads constructor(
        private val context: Context,
        private val dataModel: SDKDataModel,
        private val receiver: SdkContextController.ResultCallback?,
        private val clearReason: ClearReasonCode,
        private val isLocalWipe: Boolean = false
) : SDKDataModelHandler() {

    /**
     * Builds the wipe handler chain and runs it. A local wipe skips the console unenroll and clear app steps.
     */
    open fun wipeApp(){
        AppLogger.w("UnEnrollChain", "Wiping app. Is local: $isLocalWipe")
        // Chain order is SdkStateHandler, then the device log upload, then the wipe steps, with
        // this handler always last.
        val sdkState = SdkStateHandler() //Always first in chain
        val syncHelperHandler = FetchDeviceLogHandler()
        val cachedSdkModules: SDKDataModelHandler

        if(isLocalWipe){
            // A local wipe only clears app data, passing isLocalWipe on. It skips the console
            // unenroll and the clear-app step.
            cachedSdkModules = ClearAppDataHandler(context, clearReason, isLocalWipe).setNextHandler(this)
        }
        else{
            cachedSdkModules = ConsoleUnEnrollHandler(context).setNextHandler(
                            SdkClearAppHandler(context, clearReason).setNextHandler(ClearAppDataHandler(context, clearReason).setNextHandler(this))
                    )
        }
        // Runs the chain on dataModel, starting at the state handler.
        sdkState.setNextHandler(syncHelperHandler.setNextHandler(cachedSdkModules)).handle(dataModel)
    }

    /**
     * This handler is the tail, so it is reached only after every earlier handler passes control
     * on. It then reports code 0 and success to the receiver, if one is set.
     */
    override fun handle(dataModel: SDKDataModel) {
        receiver?.onResult(0, true)
    }

}
