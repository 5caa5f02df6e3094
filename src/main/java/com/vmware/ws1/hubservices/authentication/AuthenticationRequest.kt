/*
 * Request body for the token exchange; Gson uses these property names as JSON keys.
 */
package com.vmware.ws1.hubservices.authentication

data class AuthenticationRequest(
    val token: String, val deviceUdid: String, val deviceType: String
)
