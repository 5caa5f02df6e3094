/*
 * Koin definition that ignores its scope and parameters and returns a new SCEPCertificateFetcher,
 * built with no arguments, each time invoke runs.
 */
package com.lanrilor.app

import com.lanrilor.sdk.certificate.SCEPCertificateFetcher
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CertificateConfigDefinition: (Scope, DefinitionParameters) -> SCEPCertificateFetcher {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SCEPCertificateFetcher {
        return SCEPCertificateFetcher()
    }

}
