/*
 * Serves the current user's working status from a cache and asks the server only when forced or
 * when the cached entry has expired. A fetch sends GetWorkingStatusMessage and sets the expiration
 * to now plus the Cache-Control max-age. A 304 response reuses the cached status and processing
 * values with the new expiration. Only results whose status is not UNKNOWN are persisted and
 * returned.
 */
package com.vmware.ws1.wha.workingstatus

import com.lanrilor.util.AppLogger
import com.vmware.ws1.hubservices.HubService
import com.vmware.ws1.hubservices.HubServiceResponse
import com.vmware.ws1.hubservices.model.HttpStatusCode
import java.util.regex.Pattern

private const val TAG = "WorkingStatusService"

internal open class WorkingStatusService(private val cache: StatusCache? = null)
    : HubService.BasicService(SERVICE_ID) {

    open fun getWorkingStatus(forceFetch: Boolean = false): WorkingStatusResponse {
        AppLogger.debugWithTagAndThrowable(
            TAG,
            "getWorkingStatus() called with [$forceFetch]"
        )

        // Without a cache or cached entry, this starts from UNKNOWN with expiration 0, which
        // isValid treats as expired, so a fetch always follows.
        var status = cache?.get() ?: WorkingStatusResponse(Status.UNKNOWN)

        if (forceFetch || !status.isValid()) {
            fetchWorkingStatus(forceFetch, status)?.let { result ->
                if(result.status != Status.UNKNOWN) {
                    cache?.persist(result)

                    status = result
                }
            }
        }

        return status
    }

    /**
     * Max age that returned in response header. The Cache-Control: max-age=<seconds>
     */
    private val pattern = Pattern.compile(MAX_AGE_HEADER_REGEX, Pattern.MULTILINE or Pattern.CASE_INSENSITIVE)

    internal open fun getResponseMaxAge(response: HubServiceResponse<*>): Long {
        // Values of every cache-control header, matched without regard to case, are joined so the
        // directive is found in whichever header carries it.
        val cacheControl = response.headers
            .filter { it.first.equals(CACHE_CONTROL_RESPONSE_HEADER_KEY, ignoreCase = true) }
            .map { it.second }
            .joinToString(separator = ", ")

        val m = pattern.matcher(cacheControl)
        // Example: "public, max-age=60" gives 60. With no match or no header the result is 0, so
        // the response expires at once.
        return if (m.find() && m.groupCount() > 0) m.group(1)?.toLong() ?: 0 else 0
    }

    internal open fun fetchWorkingStatus(forceFetch: Boolean,
                                         cached: WorkingStatusResponse): WorkingStatusResponse? {
        client.transmit(GetWorkingStatusMessage(forceFetch)).run {
            // Max-age is in seconds and is converted to milliseconds: max-age 60 at time T gives T
            // + 60000.
            val expiration = System.currentTimeMillis() + getResponseMaxAge(this) * 1000
            return when (statusCode) {
                HttpStatusCode.OK -> body?.let { result ->
                    WorkingStatusResponse(result.status, result.processing, expiration)
                }

                HttpStatusCode.NotModified -> WorkingStatusResponse(
                    cached.status,
                    cached.processing,
                    expiration
                )

                else -> null
            }
        }
    }

    companion object {

        const val SERVICE_ID = "working_status_service"

        private const val MAX_AGE_HEADER_REGEX = "max-age=(\\d+)"
        private const val CACHE_CONTROL_RESPONSE_HEADER_KEY = "cache-control"
    }
}
