/*
 * Holds the status, body bytes, content type and headers that HttpFunction fills in.
 */
package com.vmware.chameleon.http

class HttpResponse {
    var content: Any? = null
    var status: Int = 0
    var contentType: String = ""
    var headers: Map<String, String> = mapOf()
}
