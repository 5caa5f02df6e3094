package com.lanrilor.app

import com.lanrilor.sdk.context.SDKContextDataModel
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Exposes the registered SDKDataModel binding as the SDKContextDataModel interface.
 */
object SDKDataModelDefinition : (Scope, DefinitionParameters)-> SDKContextDataModel{
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SDKContextDataModel {
        // Looks up the concrete SDKDataModel class, so that type needs its own binding in the
        // graph.
        return scope.get(SDKDataModel::class.java)
    }

}
