/*
 * Builds WorkHourAccess from the Application resolved out of the Koin scope, so an Application
 * definition must exist, unlike ApplicationContextDefinition, which bypasses the scope.
 */
package com.lanrilor.app

import android.app.Application
import com.vmware.ws1.wha.WorkHourAccess
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object WorkHourAccessDefinition : (Scope, DefinitionParameters) -> WorkHourAccess {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WorkHourAccess {
        return WorkHourAccess(scope.get<Application>())
    }

}
