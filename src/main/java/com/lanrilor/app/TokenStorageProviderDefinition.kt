/*
 * Provides the TokenStore as a DefaultTokenStorageProvider over the scope's SDKContext, which
 * SDKContextDefinition can supply from SdkContextHolder; AuthenticationServiceDefinition asks the
 * scope for this TokenStore type.
 */
package com.lanrilor.app

import com.lanrilor.sdk.context.SDKContext
import com.vmware.ws1.hubservices.TokenStore
import com.vmware.ws1.hubservices.uem.DefaultTokenStorageProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object TokenStorageProviderDefinition : (Scope, DefinitionParameters) -> TokenStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TokenStore {
        return DefaultTokenStorageProvider(scope.get<SDKContext>())
    }
}
