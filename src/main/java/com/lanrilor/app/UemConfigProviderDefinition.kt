/*
 * Koin definition that provides the ConfigProvider interface as a UEMConfigProvider backed by the
 * SDKContext resolved from the scope.
 */
package com.lanrilor.app

import com.lanrilor.sdk.context.SDKContext
import com.vmware.ws1.hubservices.ConfigProvider
import com.vmware.ws1.hubservices.uem.UEMConfigProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UemConfigProviderDefinition : Function2<Scope, DefinitionParameters, ConfigProvider> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): ConfigProvider {
        return UEMConfigProvider(receiver.get<SDKContext>())
    }
}
