/*
 * Builds the GET request for the current user's working status and parses its JSON body into a
 * WorkingStatusResponse. The force flag does two things: it sets the refreshCache query value, and
 * it turns off the ETag header, so a forced request carries no validator.
 */
package com.vmware.ws1.wha.workingstatus

import com.lanrilor.util.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.vmware.ws1.hubservices.Method
import com.vmware.ws1.hubservices.Request

private const val TAG = "GetWorkingStatusMessage"

/**
 * Ends with "?" so the path getter can append the refreshCache parameter directly.
 */
private const val PATH = "/ws1workflows/api/v1/users/current/working-status?"

internal class GetWorkingStatusMessage(private val forceFetch: Boolean,
                                       private val gson: Gson = Gson()
) : Request<WorkingStatusResponse> {

    override fun path() = path

    override fun processResponse(data: ByteArray?): WorkingStatusResponse? {
        // A null body, an empty body and malformed JSON all give null instead of an exception, and
        // the caller treats that as no result.
        if (data != null && data.isNotEmpty()) {
            try {
                return gson.fromJson(
                    String(data),
                    WorkingStatusResponse::class.java
                )
            } catch (e: JsonSyntaxException) {
                AppLogger.warnWithTagAndThrowable(
                    TAG,
                    "Invalid json format in the response", e
                )
            }
        }

        return null
    }

    // Disable ETag header when force fresh fetch.
    override fun setETag(): Boolean = if (forceFetch) false else super.setETag()

    // Reference value: "/ws1workflows/api/v1/users/current/working-status?refreshCache=false"
    val path: String
        get() = PATH + "refreshCache=" + forceFetch;

    override fun method() = Method.GET
}
