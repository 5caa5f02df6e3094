package com.lanrilor.app

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.sdk.context.awsdkcontext.handler.ClearDataHandler
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import kotlin.jvm.functions.Function2
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds a ClearDataHandler from the scope's context and SDKDataModel plus per-call wipe
 * parameters.
 */
object HubWipeCallbackDefinition : Function2<Scope, DefinitionParameters, ClearDataHandler> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): ClearDataHandler {
        // Parameter order is fixed: result callback, clear reason code, then the local-wipe flag.
        val (callback: SdkContextController.ResultCallback, reasonCode: ClearReasonCode, isLocalWipe: Boolean) = parameters
        return ClearDataHandler(receiver.androidContext(), receiver.get<SDKDataModel>(), callback, reasonCode, isLocalWipe)
    }
}
