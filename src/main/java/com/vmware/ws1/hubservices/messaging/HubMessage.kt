package com.vmware.ws1.hubservices.messaging

import com.vmware.ws1.hubservices.model.HttpStatusCode

/** One request/response exchange; the response is null until send has run. */
interface HubMessage<O> {
    /**
     * send may throw. The client turns any exception into an Unknown response instead of passing
     * it on.
     */
    fun send()

    fun getRequest(): MessageRequest

    fun getResponse(): MessageResponse?

    /** Headers the client adds to the request's own, such as the authorization. */
    interface MessageRequest {
        var headers: Set<Pair<String, String>>
    }

    interface MessageResponse {
        /** The body as the request processed it, or null. */
        fun data(): Any?
        fun statusCode(): HttpStatusCode
        fun error(): Throwable?
        fun getHeaders(): Set<Pair<String, Set<String>>>
    }
}
