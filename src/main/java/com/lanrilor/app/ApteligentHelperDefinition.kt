/*
 * Koin definition that builds a new ApteligentServiceClient.Helper on each invoke call. It takes
 * nothing from the scope or the parameters.
 */
package com.lanrilor.app

import com.lanrilor.apteligent.ApteligentServiceClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApteligentHelperDefinition : Function2<Scope, DefinitionParameters, ApteligentServiceClient.Helper> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): ApteligentServiceClient.Helper {
        return ApteligentServiceClient.Helper()
    }
}
