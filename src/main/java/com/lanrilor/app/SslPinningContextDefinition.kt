package com.lanrilor.app

import com.lanrilor.certpinning.SSLPinningContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Resolves SSLPinningContext by casting the bootstrap application.
 */
object SslPinningContextDefinition : Function2<Scope, DefinitionParameters, SSLPinningContext> {

    /**
     * The cast throws ClassCastException if the application does not implement SSLPinningContext.
     */
    override fun invoke(receiver: Scope, parameters: DefinitionParameters): SSLPinningContext {
        // The application object itself serves as the pinning context.
        return KoinBootstrap.application as SSLPinningContext
    }
}
