/*
 * Koin definition that creates a FeatureModuleManager from its empty constructor, with no scope
 * lookups and no parameters.
 */
package com.lanrilor.app

import com.lanrilor.feature.FeatureModuleManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FeatureModuleManagerDefinition : Function2<Scope, DefinitionParameters, FeatureModuleManager> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): FeatureModuleManager {
        return FeatureModuleManager()
    }
}
