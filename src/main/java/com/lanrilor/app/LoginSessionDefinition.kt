/*
 * Koin definition that returns a new ListenerHub, with no dependencies and no parameters.
 */
package com.lanrilor.app

import com.lanrilor.login.ListenerHub
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LoginSessionDefinition : Function2<Scope, DefinitionParameters, ListenerHub> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): ListenerHub {
        return ListenerHub()
    }
}
