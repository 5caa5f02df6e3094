/*
 * Posts the app's package name, version name and group ID as JSON to a per-device app status path,
 * and says it accepts version 2 JSON. onResponse turns a 200 reply with a non-empty body into an
 * AppStatusInfo, using the reply's Content-Type to choose the V1 or V2 shape. appStatusInfo stays
 * null until a parse succeeds, and it is reset to null on any other status or an empty body.
 */
package com.lanrilor.net

import android.content.Context
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.util.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.net.HttpURLConnection

open class AppStatusMessage(open val context: Context, open val url: String, open val groupId: String) : HttpPostMessage("") {
    var appStatusInfo: AppStatusInfo? = null
        private set

    /**
     * The %s is filled with the device UID in getServerAddress. Subclasses can override the path.
     */
    open val pathFormat = "/deviceservices/awmdmsdk/v1/platform/5/uid/%s/appstatus"
    private val gson = Gson()

    private fun parseResponse(body: String, contentType: String) {
        AppLogger.debugWithTag(TAG, "parseResponse $body")

        try {
            // Only a content type that contains this exact text, with no space after the
            // semicolon, is read as V2. Plain "application/json" falls through to V1.
            appStatusInfo = if (contentType.contains("application/json;version=2")) {
                val appStatusV2Response: AppStatusV2Response = gson.fromJson(body, AppStatusV2Response::class.java)
                AppStatusInfo(appStatusV2Response)
            } else {
                val appStatusV1Response: AppStatusV1Response = gson.fromJson(body, AppStatusV1Response::class.java)
                AppStatusInfo(appStatusV1Response)
            }
        } catch (e: JsonSyntaxException) {
            AppLogger.errorWithTagAndThrowable(TAG, "Failed to parse app status response", e)
        }
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getCustomHttpHeaders(): Map<String, String>? {
        return mapOf("Accept" to "application/json;version=2")
    }

    override fun getPostData(): ByteArray {
        val bundleId = context.packageName
        // The version name, not the numeric version code, is sent as AppVersionId.
        val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val appStatusRequest = AppStatusRequest(bundleId, versionCode, groupId)
        val data = gson.toJson(appStatusRequest)
        AppLogger.debugWithTag(TAG, "getPostData $data")
        return data.toByteArray()
    }

    override fun getServerAddress(): ServerAddress {
        val serverAddress = ServerAddress.parse(url, true)
        val system = String.format(pathFormat, LanriLorDevice.getAwDeviceUid(context))
        serverAddress.setAppPath(system)
        return serverAddress
    }

    override fun onResponse(bytes: ByteArray?) {
        // The base handling runs first, before the status is checked here.
        super.onResponse(bytes)
        AppLogger.debugWithTag(TAG, "onResponse $responseStatusCode")
        if (responseStatusCode == HttpURLConnection.HTTP_OK && bytes != null && bytes.isNotEmpty()) {
            val response = String(bytes)
            // Only the first Content-Type value decides the format.
            val contentType = getHeaderValue("Content-Type")[0]
            parseResponse(response, contentType)
        } else {
            appStatusInfo = null
            AppLogger.warnWithTag(TAG, "Status $responseStatusCode or response is null")
        }
    }

    companion object {
        private const val TAG = "AppStatusMessage"
    }
}
