/*
 * Wraps an ActivityLifecycleDelegate passed by the caller in a UIProviderImpl and exposes it as
 * UIProvider.
 */
package com.lanrilor.app

import com.vmware.ws1.wha.ActivityLifecycleDelegate
import com.vmware.ws1.wha.UIProviderImpl
import com.vmware.ws1.wha.ui.UIProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UIProviderDefinition: (Scope, DefinitionParameters) -> UIProvider {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UIProvider {
        // The delegate must be the first definition parameter; nothing comes from the scope.
        val (delegate: ActivityLifecycleDelegate) = parameters
        return UIProviderImpl(delegate)
    }
}
