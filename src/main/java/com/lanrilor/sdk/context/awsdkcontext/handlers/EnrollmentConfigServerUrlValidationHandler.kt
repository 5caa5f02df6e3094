/*
 * The handler acts as its own ResultCallback for a RequestChain that receives the server url and
 * organization group. onResult continues the chain with the stored data model, while onError logs
 * the failure and passes the error to the outer callback without continuing.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers

import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController.ResultCallback
import com.lanrilor.sdk.context.awsdkcontext.chain.RequestChain
import com.lanrilor.util.AppLogger

/**
 * Validates the Enrollment Config Server Url when the data model is not EMM enrolled
 * and has pending enrollment config server url information to be validated.
 */
open class EnrollmentConfigServerUrlValidationHandler(open val callback: ResultCallback) : SDKDataModelHandler(), ResultCallback {

    /**
     * Stored by handle so the asynchronous onResult can pass the same model on; a later handle
     * call replaces it.
     */
    private var dataModel: SDKDataModel? = null


    private val TAG = "EnrollmentConfigServerUrlValidationHandler"
    override fun handle(dataModel: SDKDataModel?) {
        this.dataModel = dataModel

        // A null model fails both checks, so it reaches handleNextHandler(null) through the else
        // branches.
        if (dataModel?.isEmmEnrolled == true) {
            handleNextHandler(dataModel)
        }else{
            if (dataModel?.isEnrollmentConfigPending == true) {
                AppLogger.infoWithTagAndThrowable(TAG, "Validating Enrollment Config Information.")
                validateEnrollmentConfig()
            } else {
                handleNextHandler(dataModel)
            }
        }

    }

    /**
     * Open so subclasses can change how validation starts; with a null model both the url and the
     * group are sent as null.
     */
    open fun validateEnrollmentConfig() {
        val requestChain = RequestChain(this)
        requestChain.saveValues(this.dataModel?.serverUrl, this.dataModel?.organizationGroup)
    }

    override fun onError(e: LanriLorSDKException?) {
        AppLogger.warnWithTagAndThrowable(TAG, "Enrollment Config Server Url Information Validation failed.")
        callback.onError(e)
    }

    override fun onResult(status: Int, data: Any?) {
        AppLogger.infoWithTagAndThrowable(TAG, "Enrollment Config Information Validation success.")
        handleNextHandler(dataModel)
    }
}
