/*
 * Performs an HTTPS request described by a JSON string in the first argument and returns the
 * filled HttpResponse through FunctionOutput.asPointer. The JSON gives the url, method, headers,
 * body and optional base64 public-key pins, and a second argument, when present, replaces the
 * body. When pins are given, a PublicKeyPinningTrustManager is built and handed to
 * SecureTlsSocketFactory, so the pin check runs during the TLS handshake. Missing arguments or a
 * missing url return error code 1, and failures while talking to the server return code 2.
 */
package com.vmware.chameleon.http

import android.content.Context
import com.vmware.chameleon.function.Function
import com.vmware.chameleon.function.FunctionArg
import com.vmware.chameleon.function.FunctionOutput
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.logging.Level
import java.util.logging.Logger
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HttpFunction(val context: Context) :
    Function {
    val log: Logger = Logger.getLogger("HttpFunction")

    @Throws(IOException::class, KeyManagementException::class, NoSuchAlgorithmException::class, JSONException::class)
    override fun invoke(args: Array<FunctionArg>?): FunctionOutput {
        if (args == null) {
            return FunctionOutput.asError(1, "args required")
        }

        if (args.isEmpty()) {
            return FunctionOutput.asError(1, "http request required")
        }

        // The first argument's data must be a string holding a JSON object; any other value makes
        // this line throw instead of returning an error output.
        val rawRequest = JSONObject(args[0].data as String)

        if (!rawRequest.has("url")) {
            return FunctionOutput.asError(1, "url required")
        }

        val url = rawRequest["url"] as String

        // GET is used only when the "method" key is absent; a present key is taken as given.
        val method = if (rawRequest.has("method")) {
            rawRequest["method"] as? String
        } else {
            "GET"
        }

        // Index into the server's certificate chain whose public key is pinned; 0 is the first
        // certificate the server sends.
        val pinnedKeyIndex = if (rawRequest.has("pinned_public_key_index")) {
            rawRequest["pinned_public_key_index"] as Int
        } else {
            0
        }

        // An empty or absent pin list gives a null trust manager below, so only the platform's
        // default certificate validation applies.
        val publicKeyPins = if (rawRequest.has("pinned_public_keys")) {
            (rawRequest["pinned_public_keys"] as? JSONArray)?.toStringArray()
                ?: emptyArray()
        } else {
            emptyArray()
        }

        val headers = if (rawRequest.has("headers")) {
            (rawRequest["headers"] as? JSONArray)?.toStringArray() ?: emptyArray()
        } else {
            emptyArray()
        }

        // A second argument takes precedence over the JSON "body"; its data may be a String,
        // ByteArray or InputStream, and any other type sends no body.
        val body = if (args.size > 1) {
            args[1].data
        } else {
            if (rawRequest.has("body")) {
                rawRequest["body"] as? String
            } else {
                null
            }
        }

        val httpResponse = HttpResponse()
        val conn = (URL(url).openConnection() as HttpURLConnection) as HttpsURLConnection
        val trustManager = if (publicKeyPins.isNotEmpty()) {
            PublicKeyPinningTrustManager(publicKeyPins,pinnedKeyIndex)
        } else {
            null
        }

        conn.sslSocketFactory = SecureTlsSocketFactory(trustManager)
        conn.doInput = true

        // Only non-GET methods enable output, so only they can write a request body.
        if (!method.equals("GET", ignoreCase = true)) {
            conn.doOutput = true
        }
        conn.requestMethod = method
        // Both timeouts are 15 seconds, in milliseconds.
        conn.readTimeout = 15000
        conn.connectTimeout = 15000

        // Each header string is split on a colon followed by whitespace, so "Accept: text/html"
        // becomes ["Accept", "text/html"]. "X: a: b" becomes three parts and only "a" is sent.
        // "Host:x" has no whitespace, does not split, and is skipped.
        val splitHeaderRegex = Pattern.compile(":\\s+?")
        headers.forEach {
            val splitHeader = it.split(splitHeaderRegex)
            if (splitHeader.size > 1) {
                conn.setRequestProperty(splitHeader[0], splitHeader[1])
            }

        }

        try {
            try {
                // If data was passed in, setup the body
                when (body) {
                    is String -> {
                        // This uses the UTF-8 byte count of the string, not its character count.
                        conn.setRequestProperty("Content-Length", body.toByteArray().size.toString())
                        conn.outputStream.write(body.toByteArray())
                        conn.outputStream.close()
                    }
                    is ByteArray -> {
                        conn.setRequestProperty("Content-Length", body.size.toString())
                        conn.outputStream.write(body)
                        conn.outputStream.close()
                    }
                    is InputStream -> {
                        // The stream is read fully first so that its length is known for
                        // Content-Length before any bytes are written.
                        val bytes = body.readBytes()
                        conn.setRequestProperty("Content-Length", bytes.size.toString())
                        conn.outputStream.write(bytes)
                        conn.outputStream.close()
                    }
                    else -> {

                    }
                }

                // Writing the body already opened the connection, so this call only opens it when
                // no body was sent.
                conn.connect()

                val result = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                // For 4xx and 5xx statuses, HttpURLConnection's inputStream throws. The error is
                // logged here, the content stays empty, and the status and headers are still
                // filled in below.
                try {
                    var length: Int = conn.inputStream.read(buffer)
                    while (length != -1) {
                        result.write(buffer, 0, length)
                        length = conn.inputStream.read(buffer)
                    }
                    conn.inputStream.close()
                } catch (e: IOException) {
                    log.log(Level.WARNING, "I/O exception making http request", e)
                }

                val respHeaders = mutableMapOf<String, String>()
                // The null key holds the status line and is skipped. A name with several values,
                // such as two Set-Cookie headers, keeps only the last one.
                conn.headerFields.forEach { header ->
                    header.key?.let {
                        header.value.forEach { value ->
                            respHeaders[it] = value
                        }
                    }
                }

                httpResponse.content = result.toByteArray()
                // Header lookup ignores case, so a lowercase "content-type" is found too.
                httpResponse.contentType = respHeaders.entries
                    .firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }?.value
                    ?: "application/octet"
                httpResponse.status = conn.responseCode
                httpResponse.headers = respHeaders
                conn.disconnect()
            } catch (e: SSLHandshakeException) {
                // SSLHandshakeException extends IOException, so it has to be caught before
                // IOException. It covers pin mismatches thrown by the trust manager.
                return FunctionOutput.asError(2, "I/O exception SSL pinning failed ${e.message}")
            } catch (e: IOException) {
                log.log(Level.WARNING, "IO exception making http call", e)
                return FunctionOutput.asError(2, "I/O exception making http call ${e.message}")
            }
        } catch (e: Exception) {
            // Catches any non-IO exception thrown inside the request block and returns it as code
            // 2.
            log.log(Level.SEVERE, "Exception making http request", e)
            return FunctionOutput.asError(2, "Unknown exception making http call ${e.message}")
        }

        return FunctionOutput.asPointer(httpResponse)
    }
}

/** Reads every element of the array as a string. */
private inline fun JSONArray.toStringArray(): Array<String> {
    val list = ArrayList<String>()
    for (i in 0 until length()) {
        // Every element has to be a string; a number or nested object in the array makes the cast
        // throw.
        list.add(get(i) as String)
    }
    return list.toTypedArray()
}
