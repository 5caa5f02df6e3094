/*
 * Probes whether the console is reachable by sending a signed status request, and classifies the
 * result by network type. Calls to checkAsync share one in-flight TaskFuture. Once that future
 * completes, the next call submits a new probe, delayed by timeoutMillis except for the very
 * first. The probe reads connectivity from ConnectivityManager, then builds an HMAC header from
 * the SDK key, package name and device uid.
 */
package com.lanrilor.certpinning

import android.content.Context
import android.net.ConnectivityManager
import androidx.core.util.Pair
import com.lanrilor.certpinning.NetworkReachability.Status.CONNECTED_UNREACHABLE
import com.lanrilor.certpinning.NetworkReachability.Status.REACHABLE_VIA_CARRIER_DATA_NETWORK
import com.lanrilor.certpinning.NetworkReachability.Status.REACHABLE_VIA_LOCAL_AREA_NETWORK
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.net.HMACHeader
import com.lanrilor.net.MDMStatusV2Message
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger
import org.koin.java.KoinJavaComponent
import app.taskqueue.HttpRequestHelper
import app.taskqueue.SuccessCallback
import app.taskqueue.TaskFuture
import java.net.MalformedURLException

class NetworkReachability {
    private val context: Context = KoinJavaComponent.get(Context::class.java)
    /**
     * Shared future of the latest probe; null only before the first check.
     */
    private var pendingCheck: TaskFuture<Status>? = null

    fun check(taskQueue: String): TaskFuture<Status> = checkAsync(taskQueue, null)

    @Synchronized
    fun checkAsync(taskQueue: String, callback: SuccessCallback<Status>?): TaskFuture<Status> {
        val current = pendingCheck
        // While a probe is still running, its future is returned and the callback given on this
        // call is never attached.
        if (current == null || current.isDone) {
            pendingCheck = if (pendingCheck == null) {
                HttpRequestHelper.getInstance().submit(taskQueue) {
                    probeStatus(context).also { callback?.onSuccess(it) }
                }
            } else {
                HttpRequestHelper.getInstance().submitDelayed(taskQueue,
                    { probeStatus(context).also { callback?.onSuccess(it) } },
                    timeoutMillis)
            }
        }
        return pendingCheck!!
    }

    private fun probeStatus(context: Context): Status {
        val netInfo = connectionState
        // No active network, or one neither connected nor connecting, yields UNREACHABLE without
        // sending any request.
        if (netInfo.first != true) return Status.UNREACHABLE

        val isCarrierNetwork = isCarrierNetwork(netInfo.second!!)
        val settings = SdkContextHolder.getSdkContext().getPreferences()
        val bytes = KoinJavaComponent.get<SDKDataModel>(SDKDataModel::class.java).getHmacKey()
        val auid = LanriLorDevice.getAwDeviceUid(context)
        val host = settings.getString("host", "") ?: throw IllegalArgumentException("aw host is null")

        val header = HMACHeader.Builder().apply {
            setBody(bytes)
            setGroupId(context.packageName)
            setDeviceUid(auid)
        }.build()

        val request = ConsoleStatusRequest(auid, host, header)
        try {
            request.send()

            // Codes 553 and 557 map to UNREACHABLE. Any other response counts as reachable only if
            // it carries the x-aw-version header, else CONNECTED_UNREACHABLE.
            return when (request.responseStatusCode) {
                553, 557 -> {
                    AppLogger.warn(TAG, "timeout waiting for response (${request.responseStatusCode}) from console, marking unavailable")
                    Status.UNREACHABLE
                }
                else -> {
                    if (request.hasAwVersionHeader()) {
                        AppLogger.info(TAG, "received a correct AW response from console endpoint, marking reachable")
                        if (isCarrierNetwork) REACHABLE_VIA_CARRIER_DATA_NETWORK else REACHABLE_VIA_LOCAL_AREA_NETWORK
                    } else CONNECTED_UNREACHABLE
                }
            }
        } catch (e: MalformedURLException) {
            // Rethrown as IllegalArgumentException, so no status is produced and the callback is
            // not called.
            throw IllegalArgumentException("malformed url", e)
        }
    }

    /**
     * Only TYPE_MOBILE and TYPE_MOBILE_DUN count as carrier; Wi-Fi or Ethernet yields
     * REACHABLE_VIA_LOCAL_AREA_NETWORK.
     */
    private fun isCarrierNetwork(netType: Int): Boolean =
        netType == ConnectivityManager.TYPE_MOBILE || netType == ConnectivityManager.TYPE_MOBILE_DUN

    val connectionState: Pair<Boolean?, Int?>
        get() {
            // Pair of (connected or connecting, network type), or (false, -1) when there is no
            // active network.
            return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .activeNetworkInfo?.let { Pair(it.isConnectedOrConnecting, it.type) }
                ?: Pair(false, -1)
        }

    enum class Status {
        REACHABLE_VIA_CARRIER_DATA_NETWORK,
        REACHABLE_VIA_LOCAL_AREA_NETWORK,
        CONNECTED_UNREACHABLE,
        UNREACHABLE
    }

    private class ConsoleStatusRequest(deviceUID: String, host: String, hmacHeader: HMACHeader)
        : MDMStatusV2Message("", deviceUID, host, hmacHeader) {

        fun hasAwVersionHeader(): Boolean {
            return getResponseHeaders().containsKey("x-aw-version")
        }

        /**
         * A connect timeout of 2500 ms and a read timeout of 5000 ms bound a single probe.
         */
        override fun getConnectionTimeout(): Int {
            return 2500
        }

        override fun getSoTimeout(): Int {
            return 5000
        }

        override fun getTrustType(): TrustType {
            return TrustType.DEFAULT
        }
    }

    companion object {
        private const val TAG = "NetworkReachability"
        /**
         * Used as the delay before every probe after the first, not as a request timeout.
         */
        private const val timeoutMillis = 5000L
    }
}
