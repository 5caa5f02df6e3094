/*
 * Koin definition producing a newly constructed CertificateManager2 on each invoke; it needs
 * nothing from the scope or the definition parameters.
 */
package com.lanrilor.app

import com.lanrilor.sdk.certificate.CertificateManager2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CertificateManagerDefinition2: (Scope, DefinitionParameters) -> CertificateManager2 {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CertificateManager2 {
        return CertificateManager2()
    }

}
