package com.lanrilor.app

import app.taskqueue.HttpRequestHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition whose instance comes from the HttpRequestHelper.getInstance() factory rather than a constructor.
 */
object SecurityProviderDefinition: (Scope, DefinitionParameters) -> HttpRequestHelper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HttpRequestHelper {
        return HttpRequestHelper.getInstance()
    }

}
