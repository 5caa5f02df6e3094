/*
 * Describes one Hub Services call. Path and method are required, while headers, body, content type
 * and authentication have defaults. processResponse turns the reply bytes into O.
 */
package com.vmware.ws1.hubservices

import java.io.ByteArrayInputStream
import java.io.InputStream

interface Request<O> {

    fun path(): String

    fun method(): Method

    fun headers(): Set<Pair<String, String>> {
        return emptySet()
    }

    fun setETag(): Boolean {
        return true
    }

    fun contentType(): String? {
        return null
    }

    fun body(): ByteArrayInputStream? {
        return null
    }

    fun authenticationType(): AuthenticationType {
        // Defaults to token authentication unless a request overrides it.
        return AuthenticationType.TokenAuth
    }

    fun processResponse(data: ByteArray?): O?

    fun processResponse(stream: InputStream): O? {
        return null
    }
}
