/*
 * Koin definition that answers requests for the CertPinRepository interface with a new
 * DefaultCertPinRepository, which needs nothing from the scope or the parameters.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.certpinning.repository.DefaultCertPinRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CertPinningServiceDefinition : Function2<Scope, DefinitionParameters, CertPinRepository> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): CertPinRepository {
        return DefaultCertPinRepository()
    }
}
