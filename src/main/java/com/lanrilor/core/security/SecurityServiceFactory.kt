package com.lanrilor.core.security

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of the checker that runs the root checks, a new one per lookup.
 */
object SecurityServiceFactory : (Scope, DefinitionParameters) -> CompromiseChecker {
    /**
     * The scope and parameters are not used; every lookup gets a new checker, so lookups share no
     * state.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CompromiseChecker {
        return CompromiseChecker()
    }
}
