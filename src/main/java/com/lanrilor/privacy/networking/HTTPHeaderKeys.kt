/*
 * Lists HTTP header names as enum constants, each built from its header string, grouped as
 * response, request and shared headers.
 */
package com.lanrilor.privacy.networking

enum class HTTPHeaderKeys constructor(actualString: String) {
    // response headers
    LastModified("Last-Modified"), ContentDisposition("Content-Disposition"),

    // Request Header
    IfModifiedSince("If-Modified-Since"),
    ProxyAuthoization("Proxy-Authorization"), UserAgent("User-Agent"),
    AcceptLanguage("Accept-Language"),

    // Request/Response header
    ContentLength("Content-Length"),
    AccessControlAllowOrigin("Access-Control-Allow-Origin"),
    AcceptEncoding("Accept-Encoding"), ContentRange("Content-Range"),
    CacheControl("Cache-Control"),

    ContentType("Content-Type"),

    Pragma("Pragma"),

    /**
     * This is the only header here with an X- prefix rather than a standard name.
     */
    IgnoreProtocolRestriction("X-Browser-SDK-Ignore-Errors");
}
