/*
 * Adapts a hub service Request into an SDK BaseMessage that is also a HubMessage. The message
 * takes its path, method, body, content type, headers and ETag choice from the request, skips HMAC
 * body setup, always passes the pre-send check and trusts the system certificate chain. The
 * request's processResponse turns the stream or bytes into response data. send then wraps that
 * data, the status code and the response headers in a MessageResponse, and getResponse returns it.
 */
package com.vmware.ws1.hubservices.uem

import com.lanrilor.certpinning.TrustSpecs
import com.lanrilor.net.BaseMessage
import com.lanrilor.net.ServerAddress
import com.vmware.ws1.hubservices.Request
import com.vmware.ws1.hubservices.messaging.HubMessage
import com.vmware.ws1.hubservices.messaging.HubMessage.MessageRequest
import com.vmware.ws1.hubservices.messaging.HubMessage.MessageResponse
import com.vmware.ws1.hubservices.messaging.MessageBuilder
import com.vmware.ws1.hubservices.model.EnvironmentInfo
import com.vmware.ws1.hubservices.model.HttpStatusCode
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException

internal object SDKHttpClientMessageBuilder : MessageBuilder {

    @Suppress("ClassName")
    override fun <O> prepareMessage(
        environmentInfo: EnvironmentInfo,
        request: Request<O>
    ): HubMessage<O> {
        return object : BaseMessage("android-mx-client"), HubMessage<O> {

            override fun getServerAddress(): ServerAddress {
                val serverAddress =
                    ServerAddress.parse(environmentInfo.serverUrl, false)
                // Only the path comes from the request; the scheme and host come from the
                // environment's server URL.
                serverAddress.setPath(request.path())
                return serverAddress
            }

            override fun getRequestMethod() = request.method().name

            /**
             * The base class's body and content type are used when the request supplies none.
             */
            override fun getPostDataInput() = request.body() ?: super.getPostDataInput()

            override fun getContentType() = request.contentType() ?: super.getContentType()

            override fun setHMACRequestBody() {
                // No HMAC body is set for these requests
            }

            override fun onPreSend(): Boolean {
                return true
            }

            override fun getTrustSpecs(): TrustSpecs {
                return TrustSpecs.SystemChainTrustSpecs
            }

            /**
             * The request's own headers, then the client's, are added after the defaults, so a header
             * with the same name replaces the default value.
             */
            override fun getCustomHttpHeaders(): MutableMap<String, String> = mutableMapOf<String, String>().apply {
                putAll(super.getCustomHttpHeaders())
                putAll(request.headers().toMap())
                putAll(getRequest().headers.toMap())
            }

            /**
             * Holds whatever processResponse returned; the MessageResponse built in send reads it
             * when data() is called.
             */
            private var data: Any? = null

            /**
             * If the request turns the stream into a non-null value, base translation is skipped;
             * otherwise the base class handles the stream.
             */
            override fun translateServerResponse(responseData: InputStream?) {
                data = responseData?.let { request.processResponse(it) }
                if (data != null) {
                    return
                }
                super.translateServerResponse(responseData)
            }

            /**
             * After base handling, the request's result for the raw bytes replaces data, even when
             * that result is null.
             */
            override fun onResponse(responseData: ByteArray?) {
                super.onResponse(responseData)
                data = request.processResponse(responseData)
            }

            private var error: Throwable? = null

            private var response: MessageResponse? = null

            override fun getResponse() = response

            override fun setETagHeader(urlConnection: HttpURLConnection) {
                // The base ETag header is added only when the request asks for it.
                if (request.setETag()) {
                    super.setETagHeader(urlConnection)
                }
            }

            @Throws(MalformedURLException::class)
            override fun send() {
                super.send()
                // The response object reads data, status and headers when its methods are called,
                // not when it is created. Each header's values are collected into a set, so
                // duplicate values collapse.
                setResponse(object : MessageResponse {
                    override fun data(): Any? = data
                    override fun statusCode() = HttpStatusCode.fromStatusCode(responseStatusCode)
                    override fun error(): Throwable? = error

                    override fun getHeaders(): Set<Pair<String, Set<String>>> = responseHeaders.map { (name, values) ->
                        Pair(name, values.toSet())
                    }.toSet()
                })
            }

            /**
             * Starts with no headers; because headers is a var, the whole set can be replaced
             * before send.
             */
            private val messageRequest: MessageRequest = object : MessageRequest {
                override var headers: Set<Pair<String, String>> = mutableSetOf()
            }

            override fun getRequest() = messageRequest

            fun setResponse(response: MessageResponse?) {
                this.response = response
            }
        }
    }
}
