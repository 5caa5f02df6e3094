package com.lanrilor.app

import g.a.i.k
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition whose instance comes from the k.c() factory rather than a constructor.
 */
object SecurityProviderDefinition: (Scope, DefinitionParameters) -> k {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): k {
        return k.c()
    }

}
