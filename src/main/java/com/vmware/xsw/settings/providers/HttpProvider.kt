/*
 * Serves settings from an in-memory map and, on a read of a direct key, runs an HTTP request built
 * from values stored earlier under that key. set, exists and remove act only on the map, and get
 * of a nested key reads it too. A direct get needs its url and method keys to be set beforehand.
 * Optional timeout, header.* and body keys shape the request. The status code and response headers
 * are written back into the map under response.*, and the response body is returned as a string
 * result.
 */
package com.vmware.xsw.settings.providers

import android.net.TrafficStats
import com.vmware.xsw.settings.Value
import com.vmware.xsw.settings.diagnostics.StackTraceFormatter
import com.vmware.xsw.settings.logger.LoggerLevel
import com.vmware.xsw.settings.logger.log
import java.net.HttpURLConnection
import java.net.URL

open class HttpProvider: DefaultProvider() {
    /**
     * Holds every value set through this provider, including request settings and captured
     * response data, keyed by the full key path.
     */
    private val storage = hashMapOf<String, Value>()

    override fun exists(context: Context?) {
        context?.let {
            context.result = Value.createWithBool(storage.contains(context.keypath))
        }
    }

    override fun get(context: Context?) {
        context?.let {
            // Nested keys such as request settings or stored response fields are plain map reads;
            // a key that is absent leaves the result unmodified.
            if (!isDirectKey(context)) {
                if (storage.containsKey(context.keypath))
                    context.result = storage[context.keypath]
                else
                    context.setUnmodifiedResult()

                return@let
            }

            val httpKeys = HttpKeys(context.keypath)
            fun performHttpRequest() {
                var urlConnection: HttpURLConnection? = null
                try {
                    // Both lookups are non-null here only because the check before
                    // performPerformHttpRequest's call has confirmed both keys are present.
                    val url = URL(storage[httpKeys.urlKey]!!.string)
                    urlConnection = url.openConnection() as HttpURLConnection
                    // Tags this thread's socket traffic with the thread id, truncated to Int, so
                    // the request is attributed in network statistics.
                    TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())

                    urlConnection.requestMethod = storage[httpKeys.methodKey]!!.string

                    // With no timeout key stored, both the connect and read timeouts default to
                    // 10000 ms.
                    val timeout = storage[httpKeys.timeoutKey]?.int ?: 10000
                    urlConnection.connectTimeout = timeout
                    urlConnection.readTimeout = timeout

                    val headerForRequest = storage.filterKeys { it.startsWith(httpKeys.headerKey + ".") }
                    // For example, the stored key "s.req.header.Accept" becomes the request header
                    // "Accept", with the prefix and its dot cut off.
                    headerForRequest.forEach { urlConnection.setRequestProperty(it.key.substring(httpKeys.headerKey.length + 1), it.value.string) }

                    // The body must be written before responseCode is read, because reading
                    // responseCode sends the request.
                    storage[httpKeys.bodyKey]?.let {
                        urlConnection.doOutput = true
                        val out = urlConnection.outputStream
                        out.write(it.string.toByteArray())
                    }

                    // Stored before the body is read, so the status code is kept even when
                    // inputStream throws for an error status.
                    storage[httpKeys.statusCodeKey] = Value.createWithInt(urlConnection.responseCode)

                    val headerResponse = urlConnection.headerFields
                    // Only the first value of each response header is kept, under
                    // response.header.<name>.
                    headerResponse.forEach { storage[httpKeys.responseHeaderKey + "." + it.key] = Value.createWithString(it.value[0]) }

                    urlConnection.inputStream.let {
                        context.result = Value.createWithString(it.readBytes().toString(Charsets.UTF_8))
                    }
                } catch (ex: Exception) {
                    log(LoggerLevel.error, "HttpProvider.get() failed. ${StackTraceFormatter.format(ex)}")
                    context.setError(900702,
                        "com.vmware.xsw.settings.http.Internal",
                        "HttpProvider.get() failed. ${StackTraceFormatter.format(ex)}")
                } finally {
                    // Runs on success and on failure, so the connection is released either way.
                    urlConnection?.disconnect()
                }
            }

            // Precondition: the url and method keys must have been set before a direct get;
            // otherwise an error is set and no request is made.
            if (!storage.containsKey(httpKeys.urlKey) || !storage.contains(httpKeys.methodKey)) {
                context.setError(
                    900702,
                    "com.vmware.xsw.settings.http.Http",
                    "${httpKeys.urlKey} and/or ${httpKeys.methodKey} not set prior to request"
                )
                return@let
            }

            performHttpRequest()

        }
    }

    override fun set(context: Context?) {
        context?.let {
            storage[context.keypath] = context.result
            // A set only stores the value and leaves the context's result unmodified.
            context.setUnmodifiedResult()
        }
    }

    override fun remove(context: Context?) {
        context?.let {
            // The result is true only when a value was actually stored under the key.
            context.result = Value.createWithBool(storage.remove(context.keypath) != null)
        }
    }

    /**
     * Derives the sibling keys of one request from its key path; for the key "s.req", the URL is
     * read from "s.req.url".
     */
    private class HttpKeys(keyPath: String) {
        val timeoutKey: String = "${keyPath}.timeout"
        val methodKey: String = "${keyPath}.method"
        val urlKey: String = "${keyPath}.url"
        val headerKey: String = "${keyPath}.header"
        val bodyKey: String = "${keyPath}.body"
        val statusCodeKey: String = "${keyPath}.response.statusCode"
        val responseHeaderKey: String = "${keyPath}.response.header"
    }

    /**
     * A key is direct when nothing after the base schema prefix contains a dot: with baseSchema
     * "s", "s.req" is direct and "s.req.url" is not.
     */
    private fun isDirectKey(context: Context) = !context.keypath.removePrefix("${context.baseSchema}.").contains('.')
}
