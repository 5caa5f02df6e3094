/*
 * Koin definition that provides the StatusCache type as a SecuredStatusCache built on the
 * SDKContext resolved from the scope. It uses no parameters.
 */
package com.lanrilor.app

import com.lanrilor.sdk.context.SDKContext
import com.vmware.ws1.wha.workingstatus.StatusCache
import com.vmware.ws1.wha.workingstatus.cache.SecuredStatusCache
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SecuredStatusCacheDefinition : Function2<Scope, DefinitionParameters, StatusCache> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): StatusCache {
        return SecuredStatusCache(receiver.get<SDKContext>())
    }
}
