/*
 * Internal Koin definition returning a PublicKeyPinValidator built with its no-argument
 * constructor; invoke reads nothing from the scope or parameters.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.PublicKeyPinValidator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PinningManagerDefinition : (Scope, DefinitionParameters) -> PublicKeyPinValidator {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PublicKeyPinValidator {
        return PublicKeyPinValidator()
    }

}
