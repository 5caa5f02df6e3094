/*
 * Contract for a Hub Services connection. A caller connects with environment and client info,
 * sends typed requests with transmit, and follows state changes through listeners. TokenHolder
 * supplies the token that the client attaches to requests.
 */
package com.vmware.ws1.hubservices

import com.vmware.ws1.hubservices.model.ClientInfo
import com.vmware.ws1.hubservices.model.EnvironmentInfo
import com.vmware.ws1.hubservices.model.HubServiceToken

interface Client {

    val clientInfo: ClientInfo?

    fun setToken(token: TokenHolder)

    val state: State

    fun addStateListener(listener: (State) -> Unit)

    fun connect(environment: EnvironmentInfo, clientInfo: ClientInfo): State

    fun <O> transmit(request: Request<O>, vararg flags: RequestFlag = arrayOf()): HubServiceResponse<O>

    fun disconnect()

    fun removeStateListener(listener: (State) -> Unit)

    interface TokenHolder {
        fun get(): HubServiceToken?
        fun invalidate()
    }

    /**
     * Each state carries an error, and only CONNECTED has none, so callers can pass state.error on
     * directly as the failure cause.
     */
    enum class State(val error: Throwable?) {
        CONNECTED(null), DISCONNECTED(Throwable("Client is disconnected")), UNAUTHORIZED(Throwable("Client is not authenticated"))
    }

    sealed class RequestFlag {
        object NoAuthFlag : RequestFlag()
        object ServiceFlag : RequestFlag()
    }
}
