package com.lanrilor.app

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel

/**
 * Factory for the lazy dataModel field; the model is fetched through KoinJavaComponent.get on invoke.
 */
internal object DataModelFactory : () -> SDKDataModel {
    override fun invoke(): SDKDataModel {
        return org.koin.java.KoinJavaComponent.get(SDKDataModel::class.java)
    }
}
