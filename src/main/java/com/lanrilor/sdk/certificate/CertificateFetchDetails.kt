/*
 * Holds the identifier, source, issuer and issuer token for one certificate fetch.
 */
package com.lanrilor.sdk.certificate

data class CertificateFetchDetails(
    val identifier: String,
    val certificateSource: String?,
    val certificateIssuer: String?,
    val issuerToken: String?
)
