/*
 * Koin definition that ignores scope and parameters and returns a new SslPinningFailureRepository,
 * constructed with no arguments, each time invoke is called.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.SslPinningFailureRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PinningDefaultsDefinition : (Scope, DefinitionParameters) -> SslPinningFailureRepository {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SslPinningFailureRepository {
        return SslPinningFailureRepository()
    }

}
