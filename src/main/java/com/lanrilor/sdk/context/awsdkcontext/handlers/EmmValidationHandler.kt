package com.lanrilor.sdk.context.awsdkcontext.handlers

import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.SDKStatusCode
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController.ResultCallback
import com.lanrilor.sdk.emm.isAppEmmFeatureEnabled
import com.lanrilor.util.AppLogger

/**
 * This handler checks the EMM status of the app when the data model is
 * EMM enrolled and EMM access is not yet approved. If no network is available
 * or the status endpoint can't be fetched, the chain continues; other errors
 * are passed to the callback.
 */
open class EmmValidationHandler(private val callback: ResultCallback) :
    SDKDataModelHandler(), ResultCallback {

    private var dataModel: SDKDataModel? = null

    /**
     * Missing network or a failed status fetch leaves EMM approval unverified, so the chain
     * continues. Other errors, or a null exception, go to the callback.
     */
    override fun onError(e: LanriLorSDKException?) {
        if (e?.statusCode == SDKStatusCode.SDK_CONTEXT_NO_NETWORK || e?.statusCode == SDKStatusCode.SDK_APP_STATUS_ENDPOINT_FETCH_FAILED) {
            // This error is passed on as no valid response was received to validate
            handleNextHandler(dataModel)
        } else {
            callback.onError(e)
        }
    }

    override fun handle(sdkDataModel: SDKDataModel?) {
        dataModel = sdkDataModel
        if (sdkDataModel != null) {
            reportProgress(sdkDataModel)
        }
        // isEmmAccessApproved is force-unwrapped, so this line throws if it is null for an
        // enrolled model with the feature enabled.
        if (dataModel != null && dataModel!!.isEmmEnrolled && isAppEmmFeatureEnabled() && !dataModel!!.isEmmAccessApproved!!) {
            try {
                // This handler is its own callback. The result arrives in onResult or onError,
                // which use the stored dataModel.
                mSdkContextHelper.validateEmmStatus(this)
            } catch (e: LanriLorSDKException) {
                AppLogger.errorWithTagAndThrowable(TAG, "e ${e.statusCode}")
                callback.onError(e)
            }
        } else {
            handleNextHandler(dataModel)
        }
    }


    override fun onResult(status: Int, data: Any?) {
        // Only EMM_ACCESS_REQUIRED continues the chain. Any other status is logged and the chain
        // stops with no callback.
        if (status == SDKStatusCode.EMM_ACCESS_REQUIRED.code) {
            handleNextHandler(dataModel)
        } else {
            AppLogger.errorWithTagAndThrowable(TAG, "onSuccess check $status")
        }
    }

    companion object {

        /**
         * Tag for logging
         */
        private val TAG: String = "EMMValidationHandler"
    }
}
