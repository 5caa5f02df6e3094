package com.lanrilor.core.compliance

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of a compliance report message, from the caller's parameters in the order url,
 * HMAC key, payload.
 */
object ComplianceReportMessageFactory : (Scope, DefinitionParameters) -> ComplianceReportMessage {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ComplianceReportMessage {
        // Callers must pass all three in this order; a missing parameter throws when it is read.
        return ComplianceReportMessage(parameters[0], parameters[1], parameters[2])
    }
}
