/*
 * Koin definition that returns a new DescriptorMatcher from its no-argument constructor, without
 * reading the scope or the parameters.
 */
package com.lanrilor.app

import com.lanrilor.feature.validation.DescriptorMatcher
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DescriptorMatcherDefinition : Function2<Scope, DefinitionParameters, DescriptorMatcher> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): DescriptorMatcher {
        return DescriptorMatcher()
    }
}
