/*
 * Hands out SDKHttpClientMessageBuilder itself as the MessageBuilder, referenced rather than
 * constructed here; this is the type HubClientDefinition asks the scope for.
 */
package com.lanrilor.app

import com.vmware.ws1.hubservices.messaging.MessageBuilder
import com.vmware.ws1.hubservices.uem.SDKHttpClientMessageBuilder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HubMessageBuilderDefinition : (Scope, DefinitionParameters) -> MessageBuilder {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MessageBuilder {
        return SDKHttpClientMessageBuilder
    }

}
