/*
 * Delegates to another Koin binding instead of constructing a model: a request for BaseDataModel
 * is answered with whatever the scope returns for SDKDataModel.
 */
package com.lanrilor.app

import com.lanrilor.sdk.context.BaseDataModel
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Exposes the registered SDKDataModel binding as the BaseDataModel interface.
 */
object SDKDataModelDefinition : (Scope, DefinitionParameters)-> BaseDataModel{
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BaseDataModel {
        // The lookup is keyed by SDKDataModel's class, not by the BaseDataModel type this
        // definition returns.
        return scope.get(SDKDataModel::class.java)
    }

}
