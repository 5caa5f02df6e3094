/*
 * Internal Koin definition that constructs a validation2 ConfigValidator without scope lookups or
 * definition parameters.
 */
package com.lanrilor.app

import com.lanrilor.feature.validation2.ConfigValidator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConfigValidatorDefinition : Function2<Scope, DefinitionParameters, ConfigValidator> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): ConfigValidator {
        return ConfigValidator()
    }
}
