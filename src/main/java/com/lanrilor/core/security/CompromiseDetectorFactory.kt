package com.lanrilor.core.security

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of the compromise detector, a new one per lookup.
 */
object CompromiseDetectorFactory : (Scope, DefinitionParameters) -> CompromiseDetector {
    /**
     * The scope and parameters are not used; every lookup gets a new detector, so lookups share no
     * state.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CompromiseDetector {
        return CompromiseDetector()
    }
}
