/*
 * Stateless Client that is permanently disconnected. It always reports DISCONNECTED and ignores
 * tokens, listeners and disconnect. It answers every request with a failure without sending
 * anything.
 */
package com.vmware.ws1.hubservices

import com.vmware.ws1.hubservices.model.ClientInfo
import com.vmware.ws1.hubservices.model.EnvironmentInfo
import com.vmware.ws1.hubservices.model.HttpStatusCode

object DisconnectedClient: Client {

    override fun setToken(token: Client.TokenHolder) {
        //no-op
    }

    override val state: Client.State
        get() = Client.State.DISCONNECTED

    override fun addStateListener(listener: (Client.State) -> Unit) {
        //no-op
    }

    override fun connect(environment: EnvironmentInfo, clientInfo: ClientInfo): Client.State {
        // connect cannot succeed, so it returns DISCONNECTED whatever environment is passed.
        return state
    }

    override fun <O> transmit(request: Request<O>, vararg flags: Client.RequestFlag): HubServiceResponse<O> {
        // The failed response carries the DISCONNECTED state's error, so callers can see why the
        // request was not sent.
        return HubServiceResponse(statusCode = HttpStatusCode.Unknown, error = state.error)
    }

    override fun disconnect() {
        //no-op
    }

    override fun removeStateListener(listener: (Client.State) -> Unit) {
        //no-op
    }

    override val clientInfo: ClientInfo?
        get() = null

}
