package com.vmware.ws1.hubservices.authentication

import com.google.gson.Gson
import com.vmware.ws1.hubservices.AuthenticationType
import com.vmware.ws1.hubservices.Method
import com.vmware.ws1.hubservices.Request
import java.io.InputStream

private const val PATH = "catalog-portal/services/api/authTokens"

/**
 * Refresh uses a GET on the same path as the initial token request, with no body of its own; the
 * refresh token goes in the Authentication header.
 */
class RefreshAuthenticationTokenMessage(
    private val refreshToken: String,
    private val gson: Gson = Gson()
) : Request<AuthenticationResponse> {

    /**
     * NoAuth here pairs with the NoAuthFlag the service passes when refreshing.
     */
    override fun authenticationType() = AuthenticationType.NoAuth

    override fun body() = super.body()

    override fun contentType() = super.contentType()

    override fun headers() = setOf(HEADER_AUTHENTICATION to refreshToken)

    override fun method() = Method.GET

    override fun path() = PATH

    override fun processResponse(stream: InputStream): AuthenticationResponse? {
        return super.processResponse(stream)
    }

    override fun processResponse(data: ByteArray?): AuthenticationResponse? {
        // An empty or missing body yields null, which the service treats as a failed refresh.
        return if (data?.isNotEmpty() == true) {
            gson.fromJson(String(data), AuthenticationResponse::class.java)
        } else null
    }

    override fun setETag() = super.setETag()

}
