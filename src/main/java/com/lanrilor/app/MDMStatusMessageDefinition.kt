/*
 * Builds an MDMStatusV2Message purely from four definition parameters, with nothing resolved from
 * the scope.
 */
package com.lanrilor.app

import com.lanrilor.net.HMACHeader
import com.lanrilor.net.MDMStatusV2Message
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MDMStatusMessageDefinition : (Scope, DefinitionParameters) -> MDMStatusV2Message {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MDMStatusV2Message {
        // Callers must pass the user agent, device UID, host and HMAC header in exactly this
        // order, because they are read by position.
        val (userAgent: String, deviceUID: String, host: String, hmacHeader: HMACHeader) = parameters
        return MDMStatusV2Message(userAgent, deviceUID, host, hmacHeader)
    }
}
