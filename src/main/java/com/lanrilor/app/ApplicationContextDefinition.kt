/*
 * Supplies the Context straight from KoinBootstrap.getApplication(), bypassing the Koin scope, so
 * neither the scope nor the parameters are read.
 */
package com.lanrilor.app

import android.content.Context
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApplicationContextDefinition: (Scope, DefinitionParameters) -> Context {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Context {
        return  KoinBootstrap.getApplication()
    }

}
