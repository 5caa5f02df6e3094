/*
 * Reports certificate pinning failures, choosing a path by the storeSSLPinningFailure flag read
 * from the application's ConfigSource. With the flag on, each failure publishes an error action,
 * is checked against a failure repository, bumps a persisted counter that triggers a flush on
 * every fiftieth event, and purges old records. With the flag off, only the first failure per host
 * is sent straight to the console, and a host whose report fails is forgotten so a later failure
 * can retry. recordFailure holds the object's lock throughout, which also guards reportedHosts.
 */
package com.lanrilor.certpinning

import android.app.Application
import android.content.Context
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.sdk.configuration.ConfigSource
import com.lanrilor.sdk.context.SDKAction
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.util.AppLogger
import org.koin.java.KoinJavaComponent
import org.koin.core.KoinComponent
import org.koin.core.get
import java.net.MalformedURLException
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

/**
 * Responsible for reporting SSL Pinning Failure to LanriLor Server
 */
private const val MAX_PENDING_FAILURE_EVENTS = 50

open class SslFailureReporter(
    private val applicationContext: Context,
     private val state:PinningState) : KoinComponent {

    private fun createErrorReport(consoleHost: String, context: Context, reportedHost: String): CertificateFailureReportMessage {
        return CertificateFailureReportMessage(consoleHost, reportedHost, LanriLorDevice.getAwDeviceUid(context))
    }

    private val isStoreFailureEnabled: Boolean
        get() {
            // Throws ClassCastException if the Application is not a ConfigSource; a missing flags
            // map or a non-Boolean value counts as disabled.
            val configSource = get<Application>() as ConfigSource
            val flags = configSource.flags
            val isEnabled = flags?.get("storeSSLPinningFailure") as? Boolean
            return isEnabled ?: false
        }

    private fun publishErrorAction(host: String) {

        val properties: MutableMap<String?, String?> = HashMap(1)
        properties["Host"] = host

        SdkContextHolder.getSdkContext().getActionPublisher().publishAction(
            SDKAction.ERROR,
            Collections.unmodifiableMap(properties)
        )
    }

    /**
     * Hosts whose direct report has been attempted or has succeeded; shared across calls and
     * guarded by this object's lock.
     */
    private val reportedHosts: MutableSet<String?> = HashSet()

    private fun reportFailureToConsole(
        host: String, pinningState: PinningState
    ): Boolean {
        // Without a service URI nothing is sent and false is returned, so recordFailure drops the
        // host from reportedHosts.
        val consoleConnection = pinningState.serviceUri
        if (consoleConnection == null) {
            AppLogger.error(
                "CertFailureRpt",
                "no console connection to report ssl pinning error for host $host"
            )
            return false
        }

        val consoleHost = consoleConnection.schemeHostAndCustomPort
        val messageReply = createErrorReport(consoleHost, applicationContext, host)
        var bSuccess = false
        try {
            messageReply.send()
            // Only HTTP 200 counts as success; any other status code returns false.
            bSuccess = messageReply.responseStatusCode == 200
            if (bSuccess) {
                AppLogger.infoFormat(
                    "CertFailureRpt",
                    "ssl pinning error report for host %s successful",
                    host
                )
            } else {
                AppLogger.warnFormat(
                    "CertFailureRpt",
                    "ssl pinning error report for host %s unsuccessful",
                    host
                )
            }
        } catch (e: MalformedURLException) {
            AppLogger.exception(
                "CertFailureRpt",
                "reporting ssl cert pinning exception failed for host$host", e
            )
        }
        return bSuccess
    }

    /**
     * returns true if the total failures have crossed [MAX_PENDING_FAILURE_EVENTS]
     *
     */
    private fun incrementPendingEvents(): Boolean {
        val sharedPreferences = KoinJavaComponent.get(SDKContext::class.java).getSharedPreferences()
        val currentValue = sharedPreferences.getInt("pendingEvents", 0)
        val editor = sharedPreferences.edit()
        // The counter runs from 0 to 49 in shared preferences. A call that reads 49 removes the
        // key and returns true, so starting from 0 the fiftieth call triggers a flush and the
        // count restarts.
        return if (currentValue >= MAX_PENDING_FAILURE_EVENTS - 1) {
            editor.remove("pendingEvents").apply()
            true
        } else {
            editor.putInt("pendingEvents", currentValue + 1).apply()
            false
        }
    }

    @Synchronized
    private fun markHostReported(host: String): Boolean {
        // Returns true only for the first call per host; later calls return false until the host
        // is removed.
        val load = reportedHosts.contains(host)
        reportedHosts.add(host)
        return !load
    }

    /**
     * store the SSL Pinning failure for an hostname
     *
     * @see .MAX_PENDING_FAILURE_EVENTS
     *
     * @param hostRecord [SslPinningFailureHostRecord]
     */
    open fun recordFailure(hostRecord: SslPinningFailureHostRecord): Boolean {
        // Synchronizing on this uses the same lock as the @Synchronized markHostReported, so
        // adding and removing entries in reportedHosts happens atomically with the report attempt.
        synchronized(this) {
            return if (isStoreFailureEnabled) {
                publishErrorAction(hostRecord.hostName)
                // The method returns this repository result for the record.
                val entryCreated =
                    get<SslPinningFailureRepository>().isRecentFailure(hostRecord)
                AppLogger.info(
                    "CertFailureRpt",
                    "trust failed for ${hostRecord.hostName} saved to db $entryCreated"
                )

                //flush pending events if threshold is crossed
                if (incrementPendingEvents()) {
                    AppLogger.info(
                        "CertFailureRpt",
                        "number of events crossed 50, so reporting all pending events over un-secure network"
                    )
                    // Called with false, the flush reads pending events but acknowledges none.
                    flushPendingEvents(false)
                }

                //purge older than 3days at all times
                get<SslPinningFailureRepository>().purgeOlderThan(3)

                entryCreated
            } else {
                // only the first event per host is reported
                if (!markHostReported(hostRecord.hostName)) {
                    return false
                }
                publishErrorAction(hostRecord.hostName)
                val reported = reportFailureToConsole(hostRecord.hostName, state)
                if (!reported) {
                    // Forgetting the host lets the next failure for it try reporting again.
                    reportedHosts.remove(hostRecord.hostName)
                }
                AppLogger.info("CertFailureRpt", "trust failed for " + hostRecord.hostName)
                reported
            }
        }
    }

    /**
     * Does nothing when the flag is off; otherwise it loads pending events and acknowledges them
     * only when the console connection is secure.
     */
    open fun flushPendingEvents(isClientConsoleConnectionSecure: Boolean) {
        if (!isStoreFailureEnabled) {
            AppLogger.debug(
                "CertFailureRpt",
                "Store SSL failure events feature flag is not enabled, skip reporting to batching endpoint"
            )
            return
        }

        val pendingEvents =
            get<SslPinningFailureRepository>().pendingEvents
        AppLogger.info(
            "CertFailureRpt",
            "Secure connection available with console, reporting SSL failures"
        )
        if (isClientConsoleConnectionSecure) {
            get<SslPinningFailureRepository>().acknowledgeEvents(pendingEvents)
        }
    }


}
