/*
 * Wraps a plain HttpPostMessage. When the secure channel config enables encryption, the body is
 * enveloped on the way out, the request goes to an address taken from the config, and a 200
 * response is unwrapped before it reaches the wrapped message. With encryption off, each call
 * passes through to the wrapped message unchanged. The envelope key and V3 support are fixed at
 * construction, while the channel version is read again from each response's Content-Type.
 */
package com.lanrilor.net.securechannel

import android.app.Application
import com.lanrilor.net.HttpPostMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.sdk.configuration.ConfigSource
import com.lanrilor.util.AppLogger as Logger
import org.koin.java.KoinJavaComponent
import java.net.HttpURLConnection

/**
 * Decorator pattern
 * Wrapped HttpPostMessage with SecureMessage for encryption purposes
 */
open class SecureMessage(
    config: SecureChannelConfig?,
    private val unsecureMessage: HttpPostMessage
) :
    HttpPostMessage(config?.getServerUrl() ?: "") {

    /**
     * A null config is replaced by a default one, whereas the base class was already given an
     * empty server URL.
     */
    private val secureChannelConfig = config ?: SecureChannelConfig()
    private var envelopKey: String = "Unassigned"

    override fun getContentType(): String = unsecureMessage.contentType

    /**
     * Null wrapped data stays null and encryption off returns the plaintext. A failed envelope is
     * logged and sent as null.
     */
    override fun getPostData(): ByteArray? {
        val messagePostData = unsecureMessage.postData
        var outPostData = messagePostData
        if (messagePostData != null) {
            val codec = SecureChannelCodec(secureChannelConfig)
            if (codec.isEncryptionEnabled()) {
                outPostData = try {
                    codec.buildRequest(envelopKey, messagePostData)
                } catch (e: Exception) {
                    Logger.warnWithArg(TAG, "Could not able to envelop the message")
                    null
                }
            }
        }
        return outPostData
    }

    override fun getServerAddress(): ServerAddress {
        //  return Original ServerAddress if Secure Channel Configuration found invalid
        val codec = SecureChannelCodec(secureChannelConfig)
        return if (!codec.isEncryptionEnabled()) {
            Logger.w(TAG, "getServerAddress: Missing valid Secure Channel config")
            unsecureMessage.serverAddress
        } else {
            // With encryption on, the target address is parsed from the config's keyId rather than
            // taken from the wrapped message.
            ServerAddress.parse(secureChannelConfig.keyId, false)
        }
    }

    private var channelVersion: ISecureChannel.Version = ISecureChannel.Version.V2

    override fun onResponse(bytes: ByteArray) {
        // Decoding needs encryption on, a non-empty body and status 200; for example, a 500 or an
        // empty 200 is passed through raw.
        val isResponse = bytes.isNotEmpty() && responseStatusCode == HttpURLConnection.HTTP_OK
        val codec = SecureChannelCodec(secureChannelConfig)
        if (codec.isEncryptionEnabled() && isResponse) {

            Logger.debugWithArg(
                TAG,
                "getHeaderValue ${getHeaderValue("Content-Type")}"
            )
            // Version v2 will be set when "Content-Type" not available
            channelVersion = ISecureChannel.Version.fromAcceptList(
                getHeaderValue("Content-Type")
            )

            unsecureMessage.onResponse(codec.unwrapResponse(bytes, channelVersion))
        } else {
            unsecureMessage.onResponse(bytes)
        }
    }

    override fun toString(): String {
        return unsecureMessage.toString()
    }

    override fun getConnectionTimeout(): Int = MILLI_SECOND_TIME_OUT
    override fun getSoTimeout(): Int = MILLI_SECOND_TIME_OUT

    private var customHeaders: Map<String, String>? = null
    override fun getCustomHttpHeaders(): MutableMap<String, String> {
        val superHeaders = customHeaders ?: super.getCustomHttpHeaders()
        // The headers are copied into a new map, so adding Accept never alters the map the base
        // class returned.
        val headers = HashMap(superHeaders)
        if (supportsV3) {
            // With V3 allowed, the server may answer with version 3, 2 or 1, and onResponse then
            // reads the chosen version from Content-Type.
            headers["Accept"] = ISecureChannel.Version.ALL.value
        }
        return headers.toMutableMap()
    }

    private var supportsV3 = false

    companion object {
        private const val TAG = "AWSecureMsg"
        /**
         * 300_000 ms is five minutes and is used for both the connect and the read timeout.
         */
        private const val MILLI_SECOND_TIME_OUT = 300_000
    }

    init {

        // This throws a ClassCastException if the Application from Koin does not implement
        // ConfigSource; when there are no flags, V3 stays off.
        val configSource = KoinJavaComponent.get(Application::class.java) as ConfigSource
        configSource.getFlags()?.let {
            supportsV3 = it.getBoolean("allowSecureChannelVersionV3")
        }
        Logger.debugWithArg(TAG, "Support Secure Channel V3 $supportsV3")

        // Without ChannelIdentity the key stays "Unassigned" and is still used for enveloping.
        if (unsecureMessage is ChannelIdentity) {
            envelopKey = unsecureMessage.identifier
        } else {
            Logger.warnWithArg(TAG, "$unsecureMessage does not implement ChannelIdentity!")
        }
    }
}
