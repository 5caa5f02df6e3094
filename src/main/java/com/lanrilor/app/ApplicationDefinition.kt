/*
 * Koin definition that ignores the scope and parameters and returns the Application instance held
 * by KoinBootstrap.
 */
package com.lanrilor.app

import android.app.Application
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApplicationDefinition : Function2<Scope, DefinitionParameters, Application> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): Application {
        return KoinBootstrap.application
    }
}
