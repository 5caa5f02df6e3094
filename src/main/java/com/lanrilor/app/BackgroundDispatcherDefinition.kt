package com.lanrilor.app

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of the "bg_dispatcher" that the profile service and the work-hours provider run
 * their storage and network work on.
 */
object BackgroundDispatcherDefinition : (Scope, DefinitionParameters) -> CoroutineDispatcher {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CoroutineDispatcher {
        // The shared IO dispatcher, so this work shares its thread pool with every other
        // Dispatchers.IO user.
        return Dispatchers.IO
    }
}
