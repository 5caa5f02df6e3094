/*
 * Koin definition that resolves two values from Koin and takes three from the caller, then
 * combines all five into one AppWipeHandler.
 */
package com.lanrilor.app

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.sdk.context.awsdkcontext.chain.AppWipeHandler
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds an AppWipeHandler from the scope's context and SDKDataModel plus per-call wipe
 * parameters.
 */
internal object HubWipeCallbackDefinition : Function2<Scope, DefinitionParameters, AppWipeHandler> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): AppWipeHandler {
        // Callers must pass the values in this order: a ResultCallback, which may be null, then
        // the ClearReasonCode, then the local-wipe flag.
        val (callback: SdkContextController.ResultCallback?, reasonCode: ClearReasonCode, isLocalWipe: Boolean) = parameters
        // androidContext() needs a context registered with the Koin application, and SDKDataModel
        // must be resolvable in this scope.
        return AppWipeHandler(receiver.androidContext(), receiver.get<SDKDataModel>(), callback, reasonCode, isLocalWipe)
    }
}
