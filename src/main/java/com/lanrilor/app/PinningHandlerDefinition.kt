/*
 * Koin definition that wraps the SSLPinningContext resolved from the scope in a new PinningState.
 * The certificate-pinning and SSL-failure definitions here look up this PinningState.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.PinningState
import com.lanrilor.certpinning.SSLPinningContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PinningHandlerDefinition : Function2<Scope, DefinitionParameters, PinningState> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): PinningState {
        return PinningState(receiver.get<SSLPinningContext>())
    }
}
