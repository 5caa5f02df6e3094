/*
 * Koin definition that provides the PinningSettings type as a CertPinningController built from two
 * dependencies already registered in the scope.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.CertPinningController
import com.lanrilor.certpinning.PinningSettings
import com.lanrilor.certpinning.PinningState
import com.lanrilor.certpinning.service.PinningTrustService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CertPinningHandlerDefinition : Function2<Scope, DefinitionParameters, PinningSettings> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): PinningSettings {
        // PinningState and PinningTrustService both need resolvable definitions in this scope, or
        // this construction fails.
        return CertPinningController(receiver.get<PinningState>(), receiver.get<PinningTrustService>())
    }
}
