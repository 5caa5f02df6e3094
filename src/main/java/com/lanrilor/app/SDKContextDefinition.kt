/*
 * Rather than constructing anything, hands Koin whatever SDKContext SdkContextHolder returns, so
 * the result depends on the holder's state when invoke runs.
 */
package com.lanrilor.app

import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkContextHolder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SDKContextDefinition : (Scope, DefinitionParameters) -> SDKContext {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SDKContext {
        return SdkContextHolder.getContext()
    }

}
