package com.vmware.ws1.hubservices.messaging

import android.util.Base64
import com.vmware.ws1.hubservices.AuthenticationType
import com.vmware.ws1.hubservices.Client
import com.vmware.ws1.hubservices.HubServiceResponse
import com.vmware.ws1.hubservices.Request
import com.vmware.ws1.hubservices.authentication.HEADER_AUTHENTICATION
import com.vmware.ws1.hubservices.model.ClientInfo
import com.vmware.ws1.hubservices.model.EnvironmentInfo
import com.vmware.ws1.hubservices.model.HttpStatusCode
import com.vmware.ws1.hubservices.model.HubServiceTokens
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Client that sends requests through the messages a MessageBuilder prepares.
 * Connecting makes it UNAUTHORIZED until a valid token is set, then CONNECTED; a 401 answer to a
 * token request invalidates the token and makes it UNAUTHORIZED again, which the administrator
 * answers by authenticating. Service requests (ServiceFlag, the authentication exchanges) go out
 * in any connected state and carry the held refresh token in the Authentication header.
 */
class DefaultHubServiceClient(private val messageBuilder: MessageBuilder) : Client {

    /**
     * This list is copy-on-write, so a listener may add or remove listeners while it is being
     * notified without a ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<(Client.State) -> Unit>()
    private var environment: EnvironmentInfo? = null
    private var tokenHolder: Client.TokenHolder? = null

    override var clientInfo: ClientInfo? = null
        private set

    override var state: Client.State = Client.State.DISCONNECTED
        private set

    /**
     * Listeners hear only real changes. Setting the current state again notifies no one.
     */
    private fun updateState(newState: Client.State) {
        if (state == newState) return
        state = newState
        listeners.forEach { it(newState) }
    }

    /**
     * Any of these gives UNAUTHORIZED: no holder, no token, an empty access token, or an expired
     * token.
     */
    private fun authorizedState() =
        if (HubServiceTokens.isValid(tokenHolder?.get())) Client.State.CONNECTED else Client.State.UNAUTHORIZED

    /**
     * Before connect, or after disconnect, the token is only stored and the state stays
     * DISCONNECTED.
     */
    override fun setToken(token: Client.TokenHolder) {
        tokenHolder = token
        if (environment != null) updateState(authorizedState())
    }

    override fun addStateListener(listener: (Client.State) -> Unit) {
        listeners.add(listener)
    }

    override fun removeStateListener(listener: (Client.State) -> Unit) {
        listeners.remove(listener)
    }

    override fun connect(environment: EnvironmentInfo, clientInfo: ClientInfo): Client.State {
        this.environment = environment
        this.clientInfo = clientInfo
        updateState(authorizedState())
        return state
    }

    /**
     * The token holder and clientInfo are kept, so a later connect can go straight to CONNECTED.
     */
    override fun disconnect() {
        environment = null
        updateState(Client.State.DISCONNECTED)
    }

    /**
     * NoAuthFlag drops only the token header. BasicAuth encodes packageName:uuid in Base64 with
     * NO_WRAP, since a line break would split the header. Example: "a.b" and "u1" give "Basic
     * YS5iOnUx".
     */
    private fun authHeaders(request: Request<*>, flags: Array<out Client.RequestFlag>): Set<Pair<String, String>> {
        val headers = mutableSetOf<Pair<String, String>>()
        val token = tokenHolder?.get()
        when (request.authenticationType()) {
            AuthenticationType.TokenAuth -> if (Client.RequestFlag.NoAuthFlag !in flags && token != null) {
                headers.add("Authorization" to "${token.tokenType} ${token.accessToken}")
            }
            AuthenticationType.BasicAuth -> clientInfo?.let {
                val credentials = "${it.packageName}:${it.uuid}".toByteArray()
                headers.add("Authorization" to "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP))
            }
            AuthenticationType.NoAuth -> {}
        }
        // This header is added for every authentication type. The non-empty check proves token is
        // non-null, hence the !! below.
        if (Client.RequestFlag.ServiceFlag in flags && !token?.refreshToken.isNullOrEmpty()) {
            headers.add(HEADER_AUTHENTICATION to token!!.refreshToken)
        }
        return headers
    }

    @Suppress("UNCHECKED_CAST")
    override fun <O> transmit(request: Request<O>, vararg flags: Client.RequestFlag): HubServiceResponse<O> {
        // The environment is read once, so the null check and prepareMessage see the same value.
        val environment = this.environment
        val serviceRequest = Client.RequestFlag.ServiceFlag in flags
        // Ordinary requests wait for a token; only service requests go out before.
        if (environment == null || (state != Client.State.CONNECTED && !serviceRequest)) {
            return HubServiceResponse(statusCode = HttpStatusCode.Unknown, error = state.error)
        }
        val message = messageBuilder.prepareMessage(environment, request)
        message.getRequest().headers = authHeaders(request, flags)
        // A send failure comes back as an Unknown response and is never thrown to the caller.
        try {
            message.send()
        } catch (e: Exception) {
            return HubServiceResponse(statusCode = HttpStatusCode.Unknown, error = e)
        }
        val response = message.getResponse()
            ?: return HubServiceResponse(statusCode = HttpStatusCode.Unknown, error = Throwable("No response"))
        val statusCode = response.statusCode()
        // A 401 on a service request leaves both the token and the state as they are.
        if (statusCode == HttpStatusCode.Unauthorized && !serviceRequest) {
            tokenHolder?.invalidate()
            updateState(Client.State.UNAUTHORIZED)
        }
        // The cast is unchecked, so a body of another type fails only where the caller reads it as
        // O.
        return HubServiceResponse(statusCode, response.data() as O?, response.getHeaders(), response.error())
    }
}
