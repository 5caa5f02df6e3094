package com.vmware.ws1.hubservices

import com.vmware.ws1.hubservices.model.Credentials
import com.vmware.ws1.hubservices.model.HubServiceToken

/**
 * Interface class for Hub Service client.
 * The class constructor ensures only internal or external classes can be create a HubService
 * The [HubService] dose not implement any logic.
 * Its only responsibility is to define a contract with the SDK client.
 * The class constructor is private to ensure only internal SDK services are used to
 * create new HubService types.
 * [id] unique identifier that can be used to implement a client service registry. Hence, service
 * identifiers must be unique.
 */
sealed class HubService(val id: String) {

    /**
     * Null until the service is registered or used for authentication.
     */
    internal var clientDelegate: (() -> Client)? = null

    /**
     * Falls back to DisconnectedClient, so calls before registration fail with a disconnected
     * error instead of crashing.
     */
    protected val client: Client
        get() = clientDelegate?.invoke() ?: DisconnectedClient

    /**
     * Standard services that relies on a token
     */
    open class BasicService internal constructor(id: String) : HubService(id)

    /**
     * an extended type build to get access to authentication logic
     * and communicate with client logic
     * Only one implementation of [AuthenticationService] should be part of the build
     * It serves as an interface between internal authentication components and the client.
     */
    abstract class AuthenticationService : HubService("authentication_service") {
        /**
         * Indicate to the client if the authentication service is prepared to provide authentication
         * token. This method should be called prior to the call to has hasToken by the client.
         */
        abstract fun verifyToken(): Boolean

        /**
         * token provider
         */
        abstract fun getToken(): HubServiceToken?

        /**
         * Authenticate the client using the provided credentials
         */
        abstract suspend fun authenticateClient(credentials: Credentials)

        /**
         * Clear the token from the authentication store
         */
        abstract fun invalidateToken()
    }
}
