package com.lanrilor.app

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel

/**
 * Factory for the lazy dataModel field; the model is fetched through i.a.d.a.c on invoke.
 */
internal object DataModelFactory : () -> SDKDataModel {
    override fun invoke(): SDKDataModel {
        return i.a.d.a.c(SDKDataModel::class.java)
    }
}
