/*
 * Creates a DefaultHubServiceClient around the MessageBuilder resolved from the scope; resolution
 * fails unless a MessageBuilder definition, such as HubMessageBuilderDefinition, is registered.
 */
package com.lanrilor.app

import com.vmware.ws1.hubservices.Client
import com.vmware.ws1.hubservices.messaging.DefaultHubServiceClient
import com.vmware.ws1.hubservices.messaging.MessageBuilder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HubClientDefinition : (Scope, DefinitionParameters) -> Client {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Client {
        return DefaultHubServiceClient(scope.get<MessageBuilder>())
    }

}
