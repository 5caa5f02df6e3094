/*
 * Each invoke constructs a new DeviceInfo with no arguments, ignoring both the scope and the
 * definition parameters.
 */
package com.lanrilor.app

import com.lanrilor.util.DeviceInfo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UtilityHelperDefinition : (Scope, DefinitionParameters) -> DeviceInfo {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DeviceInfo {
        return DeviceInfo()
    }

}
