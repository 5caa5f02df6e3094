/*
 * Koin definition that ignores its scope and parameters; each invoke constructs a new
 * ApteligentServiceClient with its no-argument constructor.
 */
package com.lanrilor.app

import com.lanrilor.apteligent.ApteligentServiceClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApteligentClientDefinition : (Scope, DefinitionParameters)-> ApteligentServiceClient{
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ApteligentServiceClient {
        return ApteligentServiceClient()
    }

}
