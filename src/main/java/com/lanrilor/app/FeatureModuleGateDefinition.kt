/*
 * Koin definition that constructs a FeatureModuleGate with no arguments, ignoring both the scope
 * and any definition parameters.
 */
package com.lanrilor.app

import com.lanrilor.feature.FeatureModuleGate
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FeatureModuleGateDefinition : Function2<Scope, DefinitionParameters, FeatureModuleGate> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): FeatureModuleGate {
        return FeatureModuleGate()
    }
}
