/*
 * Supplies a PinnedKeyAssets built with no arguments on each invoke, taking nothing from the scope
 * or the definition parameters.
 */
package com.lanrilor.app

import com.lanrilor.certpinning.PinnedKeyAssets
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PinningStoreDefinition : (Scope, DefinitionParameters) -> PinnedKeyAssets {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PinnedKeyAssets {
        return PinnedKeyAssets()
    }

}
