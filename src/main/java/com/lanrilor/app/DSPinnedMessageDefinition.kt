/*
 * Builds a DSPinnedPublicKeyMessage from two values passed at the call site rather than taken from
 * the scope.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.service.DSPinnedPublicKeyMessage
import com.lanrilor.net.HMACHeader
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

 object DSPinnedMessageDefinition : (Scope, DefinitionParameters) -> DSPinnedPublicKeyMessage{
     override fun invoke(scope: Scope, parameters: DefinitionParameters): DSPinnedPublicKeyMessage {
        // Parameters are read by position, so callers must pass the host String first and the
        // HMACHeader second.
        val (awHost: String, hmac: HMACHeader) = parameters
        return DSPinnedPublicKeyMessage(awHost, hmac)
     }

 }
