/*
 * Builds a KnoxInfo from the Android context held by the Koin scope, so Koin must have been given
 * an Android context before this resolves.
 */
package com.lanrilor.app

import com.lanrilor.core.KnoxInfo
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CoreServiceDefinition: (Scope, DefinitionParameters) -> KnoxInfo {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): KnoxInfo {
        return KnoxInfo(scope.androidContext())
    }

}
