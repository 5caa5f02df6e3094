/*
 * Wraps the TokenStore resolved from the same scope in a DefaultAuthenticationService, so
 * resolution fails unless some TokenStore definition is registered, such as
 * TokenStorageProviderDefinition.
 */
package com.lanrilor.app

import com.vmware.ws1.hubservices.HubService
import com.vmware.ws1.hubservices.TokenStore
import com.vmware.ws1.hubservices.authentication.DefaultAuthenticationService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AuthenticationServiceDefinition : (Scope, DefinitionParameters) -> HubService.AuthenticationService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HubService.AuthenticationService {
        return DefaultAuthenticationService(scope.get<TokenStore>())
    }

}
