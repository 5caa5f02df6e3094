/*
 * Builds a LoginCertificateFetcher from values given at the call site rather than from the scope.
 */
package com.lanrilor.app

import com.lanrilor.login.tasks.LoginCertificateFetcher
import com.lanrilor.sdk.certificate.CertificateFetchDetails
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LoginCertificateFetcherDefinition : (Scope, DefinitionParameters) -> LoginCertificateFetcher {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LoginCertificateFetcher {
        // Positional: the CertificateFetchDetails must come first and the storeToKeyStore Boolean
        // second; both are handed to the constructor unchanged.
        val (certificateFetchDetails: CertificateFetchDetails, storeToKeyStore: Boolean) = parameters
        return LoginCertificateFetcher(certificateFetchDetails, storeToKeyStore)
    }

}
