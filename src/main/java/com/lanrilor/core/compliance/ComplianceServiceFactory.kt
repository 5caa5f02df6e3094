package com.lanrilor.core.compliance

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of the compliance scheduler: the WorkManager-backed InactiveComplianceScheduler
 * over the application context.
 */
object ComplianceServiceFactory : (Scope, DefinitionParameters) -> ComplianceWorkScheduler {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ComplianceWorkScheduler {
        // Each call builds a new scheduler over the context registered with Koin.
        return InactiveComplianceScheduler(scope.androidContext())
    }
}
