/*
 * Gson maps the snake_case reply onto these properties; getToken turns expires_in into an absolute
 * expiry.
 */
package com.vmware.ws1.hubservices.authentication

import com.google.gson.annotations.SerializedName

data class AuthenticationResponse(
    @SerializedName("access_token")
    val access: String,
    @SerializedName("refresh_token")
    val refresh: String,
    @SerializedName("token_type")
    val tokenType: String,
    @SerializedName("expires_in")
    val expiration: Long
)
