/*
 * Acts as one step of an SDK data-model handler chain: it reports progress, enables the work-hour
 * access policy, then passes the model to the next handler.
 */
package com.vmware.ws1.wha

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler
import com.lanrilor.util.AppLogger

private const val TAG = "WorkHourAccessInitializationHandler"

class WorkHourAccessInitializationHandler : SDKDataModelHandler() {

    override fun handle(sdkDataModel: SDKDataModel) {
        AppLogger.debugWithTag(TAG, "handle() called")
        reportProgress(sdkDataModel)
        WorkHourAccess.controller.enablePolicy()
        handleNextHandler(sdkDataModel)
    }
}
