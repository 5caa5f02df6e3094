package com.vmware.ws1.hubservices.messaging

import com.vmware.ws1.hubservices.Request
import com.vmware.ws1.hubservices.model.EnvironmentInfo

/** Turns a request into a message the transport sends to the given environment. */
interface MessageBuilder {
    /**
     * The client calls this once per transmit, and only while it holds an environment.
     */
    fun <O> prepareMessage(environmentInfo: EnvironmentInfo, request: Request<O>): HubMessage<O>
}
