/*
 * Koin definition that creates an ADPinnedPublicKeyMessage for one host.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.service.ADPinnedPublicKeyMessage
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PinnedKeyMessageDefinition : (Scope, DefinitionParameters) -> ADPinnedPublicKeyMessage {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ADPinnedPublicKeyMessage {
        // The host is taken as the first definition parameter; any further parameters are never
        // read.
        val (host: String) = parameters
        return ADPinnedPublicKeyMessage(host)
    }

}
