/*
 * Koin definition that creates a new CertificateUtils with no dependencies, ignoring the scope and
 * the parameters.
 */
package com.lanrilor.app

import com.lanrilor.util.CertificateUtils
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UtilHelperDefinition : Function2<Scope, DefinitionParameters, CertificateUtils> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): CertificateUtils {
        return CertificateUtils()
    }
}
