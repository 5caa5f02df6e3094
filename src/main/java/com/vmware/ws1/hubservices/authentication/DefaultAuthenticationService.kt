/*
 * Keeps the hub client supplied with an access token by trying the stored one, then a refresh,
 * then the credentials, in that order. authenticateClient drives this sequence. It ends by
 * clearing the store, or by persisting the token and handing the client a holder. TokenStore is
 * the only shared state, and the other methods read or write it rather than a copy.
 */
package com.vmware.ws1.hubservices.authentication

import android.text.TextUtils
import com.lanrilor.util.AppLogger
import com.vmware.ws1.hubservices.Client
import com.vmware.ws1.hubservices.HubService
import com.vmware.ws1.hubservices.TokenStore
import com.vmware.ws1.hubservices.model.Credentials
import com.vmware.ws1.hubservices.model.HttpStatusCode
import com.vmware.ws1.hubservices.model.HubServiceToken
import com.vmware.ws1.hubservices.model.HubServiceTokens

private const val TAG = "AuthenticationService"

class DefaultAuthenticationService(private val tokenStorage: TokenStore) : HubService.AuthenticationService() {

    private fun authenticateWithToken(credentials: Credentials.TokenCredentials): HubServiceToken? {
        AppLogger.debugWithTagAndArg(TAG, "authenticateWithToken() called")
        // A null result here leads authenticateClient to clear the stored token.
        if (client.state == Client.State.DISCONNECTED || client.clientInfo == null) {
            AppLogger.errorWithTagAndArg(TAG, "Client must be CONNECTED. Skipping credentials request")
            return null
        }

        val info = client.clientInfo!!
        val token = credentials.getToken()
        if (token == null || token.isEmpty()) {
            AppLogger.errorWithTagAndArg(TAG, "Token is empty. Skipping credentials request")
            return null
        }
        AppLogger.warnWithTag(TAG, "Fetching JWT")
        val response = client.transmit(
            OTAAuthenticationTokenMessage(String(token), info),
            Client.RequestFlag.ServiceFlag,
            Client.RequestFlag.NoAuthFlag
        )
        return when (response.statusCode) {
            // An OK reply with no parsed body also yields null.
            HttpStatusCode.OK -> response.body?.let { getToken(it) }
            // Null here makes authenticateClient clear the store, unlike the other statuses.
            HttpStatusCode.Unauthorized -> null
            // any other failure falls back to the stored token
            else -> tokenStorage.getToken()
        }
    }

    /**
     * For example, an expires_in of 3600 gives the current time plus 3,600,000 ms, an absolute
     * epoch time.
     */
    private fun getToken(response: AuthenticationResponse): HubServiceToken {
        // expires_in is given in seconds
        return HubServiceToken(
            response.access,
            response.refresh,
            System.currentTimeMillis() + response.expiration * 1000,
            response.tokenType
        )
    }

    private fun refreshAccessToken(refreshToken: String): HubServiceToken? {
        AppLogger.warnWithTag(TAG, "Refreshing JWT")
        val response = client.transmit(
            RefreshAuthenticationTokenMessage(refreshToken),
            Client.RequestFlag.NoAuthFlag,
            Client.RequestFlag.ServiceFlag
        )
        // The status code is not examined. A parsed body is persisted and returned, and a missing
        // body gives null without touching the store.
        return response.body?.let { getToken(it) }.also { token ->
            token?.let { tokenStorage.persistToken(it) }
        }
    }

    override suspend fun authenticateClient(credentials: Credentials) {
        var token = tokenStorage.getToken()
        if (token != null && !HubServiceTokens.isValid(token)) {
            // An empty refresh token leaves null, so the credentials path below runs.
            token = if (!TextUtils.isEmpty(token.refreshToken)) refreshAccessToken(token.refreshToken) else null
        }

        // Also reached when the refresh above failed or no token was stored.
        if (!HubServiceTokens.isValid(token)) {
            AppLogger.warnWithTag(TAG, "Authenticating HS client")

            token = when (credentials) {
                is Credentials.TokenCredentials -> authenticateWithToken(credentials)
            }
        }

        tokenStorage.apply {
            if (token == null) {
                clearToken()
            } else {
                persistToken(token)
                // The holder reads the store on each call, so later refreshes or invalidations
                // reach the client without setting a new holder.
                client.setToken(object : Client.TokenHolder {
                    override fun get() = tokenStorage.getToken()
                    override fun invalidate() = invalidateToken()
                })
            }
        }
    }

    override fun getToken() = tokenStorage.getToken()

    override fun invalidateToken() {
        tokenStorage.getToken()?.let {
            // Zero lies before any expiration that getToken computes. The refresh token is kept,
            // so a later authenticateClient can try a refresh instead of a full reauthentication.
            it.expiration = 0
            tokenStorage.persistToken(it)
        }
    }

    override fun verifyToken() = HubServiceTokens.isValid(tokenStorage.getToken())
}
