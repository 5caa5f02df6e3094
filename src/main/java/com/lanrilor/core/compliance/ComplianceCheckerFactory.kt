package com.lanrilor.core.compliance

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition of the lifecycle delegate that compliance tasks read: a snapshot of the app's
 * interaction tracker at lookup time.
 */
object ComplianceCheckerFactory : (Scope, DefinitionParameters) -> AppLifecycleDelegate {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AppLifecycleDelegate {
        // Each call builds a new snapshot, so its values are those at lookup time.
        return LifecycleInfoSnapshot(scope.get())
    }
}
