/*
 * Describes the POST that trades a token for an AuthenticationResponse. The body is JSON built
 * from the token and the client's device identity, and the reply bytes are parsed back with the
 * same Gson instance. authenticateWithToken builds and transmits it.
 */
package com.vmware.ws1.hubservices.authentication

import com.google.gson.Gson
import com.vmware.ws1.hubservices.AuthenticationType
import com.vmware.ws1.hubservices.Method
import com.vmware.ws1.hubservices.Request
import com.vmware.ws1.hubservices.model.ClientInfo
import java.io.ByteArrayInputStream
import java.io.InputStream

private const val PATH = "catalog-portal/services/api/authTokens"

private const val CONTENT_TYPE = "application/vnd.vmware.catalog.auth-tokens-request+json"

class OTAAuthenticationTokenMessage(
    private val token: String,
    private val clientInfo: ClientInfo,
    private val gson: Gson = Gson()
) : Request<AuthenticationResponse> {

    override fun authenticationType() = AuthenticationType.BasicAuth

    /**
     * The keys come from AuthenticationRequest's property names, and the JSON is encoded as UTF-8
     * bytes.
     */
    override fun body(): ByteArrayInputStream {
        return ByteArrayInputStream(
            gson.toJson(
                AuthenticationRequest(
                    token,
                    clientInfo.uuid,
                    clientInfo.deviceType.value
                )
            ).toByteArray()
        )
    }

    override fun contentType() = CONTENT_TYPE

    override fun headers() = super.headers()

    override fun method() = Method.POST

    override fun path() = PATH

    override fun processResponse(stream: InputStream): AuthenticationResponse? {
        return super.processResponse(stream)
    }

    override fun processResponse(data: ByteArray?): AuthenticationResponse? {
        // Null or empty data returns null without parsing; malformed JSON makes Gson throw.
        return if (data?.isNotEmpty() == true) {
            gson.fromJson(String(data), AuthenticationResponse::class.java)
        } else null
    }

    override fun setETag() = super.setETag()
}
