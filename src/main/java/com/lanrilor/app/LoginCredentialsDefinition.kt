/*
 * Creates LoginCredentials from an SDKContext and an identifier supplied as definition parameters,
 * not taken from the scope.
 */
package com.lanrilor.app

import com.lanrilor.login.tasks.LoginCredentials
import com.lanrilor.sdk.context.SDKContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LoginCredentialsDefinition : (Scope, DefinitionParameters) -> LoginCredentials {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LoginCredentials {
        // Order matters: the SDKContext is component one and the identifier String component two.
        val (mSDKContext: SDKContext, identifier: String) = parameters
        return LoginCredentials(mSDKContext, identifier)
    }

}
