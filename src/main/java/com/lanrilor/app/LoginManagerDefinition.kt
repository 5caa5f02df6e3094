/*
 * Koin definition that creates a LegacyLoginController from the application context of the
 * Application held by KoinBootstrap. It does not take the context from the scope.
 */
package com.lanrilor.app

import android.app.Application
import android.content.Context
import com.lanrilor.login.LegacyLoginController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LoginManagerDefinition : Function2<Scope, DefinitionParameters, LegacyLoginController> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): LegacyLoginController {
        val application: Application = KoinBootstrap.application
        // The controller gets the application-wide context rather than the Application object
        // itself.
        val applicationContext: Context = application.applicationContext
        return LegacyLoginController(applicationContext)
    }
}
