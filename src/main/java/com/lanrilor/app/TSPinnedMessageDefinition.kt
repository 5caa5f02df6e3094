/*
 * Creates a TSPinnedPublicKeyMessage from two String definition parameters.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.service.TSPinnedPublicKeyMessage
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object TSPinnedMessageDefinition : (Scope, DefinitionParameters)-> TSPinnedPublicKeyMessage {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TSPinnedPublicKeyMessage {
        // Both are Strings, so the compiler cannot catch a swap: the trust service must come first
        // and the host second.
        val (trustService: String, host: String) = parameters
        return TSPinnedPublicKeyMessage(trustService, host)
    }

}
