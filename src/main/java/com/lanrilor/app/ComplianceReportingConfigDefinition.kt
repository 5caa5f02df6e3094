/*
 * Koin definition that binds the EncryptedStorage type to a new AWReportingConfig, so anything
 * asking Koin for EncryptedStorage gets this implementation.
 */
package com.lanrilor.app

import com.lanrilor.core.compliance.AWReportingConfig
import com.lanrilor.core.compliance.EncryptedStorage
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ComplianceReportingConfigDefinition : Function2<Scope, DefinitionParameters, EncryptedStorage> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): EncryptedStorage {
        return AWReportingConfig()
    }
}
