package com.vmware.ws1.hubservices

import com.vmware.ws1.hubservices.model.HttpStatusCode

/**
 * Response object to indicate the status of the response
 *
 * body - actual response from the server as T
 * headers - response headers as a set of name/values pairs
 * error - error description on status code other than [HttpStatusCode.Success]
 */
data class HubServiceResponse<T>(
        val statusCode: HttpStatusCode,
        val body: T? = null,
        val headers: Set<Pair<String, Set<String>>> = emptySet(),
        val error: Throwable? = null)
