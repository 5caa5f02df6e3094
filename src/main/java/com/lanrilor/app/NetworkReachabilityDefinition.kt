/*
 * Koin definition that constructs a NetworkReachability with no arguments, reading nothing from
 * the scope or the parameters.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.NetworkReachability
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object NetworkReachabilityDefinition : Function2<Scope, DefinitionParameters, NetworkReachability> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): NetworkReachability {
        return NetworkReachability()
    }
}
