package com.vmware.ws1.hubservices.model

// The data the hub-services client works with: where the server is, who the client is, the
// tokens it holds and the status codes it reports.

/** Identity of this client: the device's UID, its kind and the application's package. */
data class ClientInfo(val uuid: String, val deviceType: DeviceType, val packageName: String)

/** Kind of device; value is what requests send. */
enum class DeviceType(val value: String) {
    ANDROID("Android")
}

/** The hub-services server the client talks to. */
data class EnvironmentInfo(val serverUrl: String)

/** A disabled config makes the administrator drop its client. */
data class HubServiceConfig(
    val isEnabled: Boolean,
    val environmentInfo: EnvironmentInfo,
    val clientInfo: ClientInfo
)

/** Stored as JSON by Gson; expiration is an absolute time in epoch milliseconds. */
data class HubServiceToken(
    val accessToken: String,
    val refreshToken: String,
    var expiration: Long,
    val tokenType: String
)

/**
 * Expiry is strict: with expiration 1000 and a current time of 1000, the token is already invalid.
 * A null token or an empty access token also fails.
 */
object HubServiceTokens {
    /** A token is valid while it carries an access token and has not expired. */
    fun isValid(token: HubServiceToken?): Boolean =
        token != null && token.accessToken.isNotEmpty() && token.expiration > System.currentTimeMillis()
}

/** What the client authenticates with. */
sealed class Credentials {
    /** A one-time token, fetched when asked for; null when none can be had. */
    abstract class TokenCredentials : Credentials() {
        abstract fun getToken(): ByteArray?
    }
}

enum class HttpStatusCode(val code: Int) {
    /**
     * Unknown's -1 is not an HTTP code. The client also reports it when nothing was sent or no
     * answer came.
     */
    OK(200), NotModified(304), Unauthorized(401), Unknown(-1);

    /**
     * For example, 200 gives OK, while 500 gives Unknown.
     */
    companion object {
        /** Codes other than the ones listed map to Unknown. */
        fun fromStatusCode(code: Int): HttpStatusCode = values().firstOrNull { it.code == code } ?: Unknown
    }
}
