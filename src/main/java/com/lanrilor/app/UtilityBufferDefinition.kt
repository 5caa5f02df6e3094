/*
 * Koin definition returning a new ClassLoaderHelper from its no-argument constructor on each
 * invoke; scope and parameters go unused.
 */
package com.lanrilor.app

import com.lanrilor.util.ClassLoaderHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UtilityBufferDefinition: (Scope, DefinitionParameters) -> ClassLoaderHelper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ClassLoaderHelper {
        return ClassLoaderHelper()
    }

}
