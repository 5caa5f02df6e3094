/*
 * Koin definition that constructs a CoreFeatureRegistrar with its no-argument constructor, taking
 * nothing from the scope or the parameters.
 */
package com.lanrilor.app

import com.lanrilor.feature.CoreFeatureRegistrar
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CoreFeatureRegistrarDefinition : Function2<Scope, DefinitionParameters, CoreFeatureRegistrar> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): CoreFeatureRegistrar {
        return CoreFeatureRegistrar()
    }
}
