/*
 * Assembles the HubServicesAdministrator from two scope lookups, a ConfigProvider passed as
 * essentialDataProvider and a HubService.AuthenticationService, which
 * AuthenticationServiceDefinition can supply and which in turn needs a TokenStore.
 */
package com.lanrilor.app

import com.vmware.ws1.hubservices.ConfigProvider
import com.vmware.ws1.hubservices.HubService
import com.vmware.ws1.hubservices.HubServicesAdministrator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HubServiceDefinition : (Scope, DefinitionParameters) -> HubServicesAdministrator {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HubServicesAdministrator =
        HubServicesAdministrator(essentialDataProvider = scope.get<ConfigProvider>(), authenticationService = scope.get<HubService.AuthenticationService>())
}
