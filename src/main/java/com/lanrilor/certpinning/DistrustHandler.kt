/*
 * Reacts to SSL pinning failures. A validation failure waits for an asynchronous reachability
 * probe and runs on the SSLDistrustQueue only when the console is reachable over carrier data or a
 * local network. There, under a shared lock, it is recorded with the reporter, may trigger a
 * rate-limited trust fetch, and is posted to the pinning context. Request failures skip the probe
 * and are posted directly.
 */
package com.lanrilor.certpinning

import android.os.Handler
import android.os.Looper
import com.lanrilor.certpinning.NetworkReachability.Status.REACHABLE_VIA_CARRIER_DATA_NETWORK
import com.lanrilor.certpinning.NetworkReachability.Status.REACHABLE_VIA_LOCAL_AREA_NETWORK
import com.lanrilor.certpinning.TrustSpecs.Source.PIN
import com.lanrilor.certpinning.service.PinningTrustService
import com.lanrilor.util.AppLogger
import app.taskqueue.HttpRequestHelper
import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * File-level lock, so every DistrustHandler instance serialises its validation-failure handling
 * through this one lock.
 */
private val LOCK = ReentrantLock()

class DistrustHandler(private val reachability: NetworkReachability,
                      private val pinningContext: SSLPinningContext,
                      private val state: PinningState,
                      private val reporter: SslFailureReporter,
                      private val trustService: PinningTrustService,
                      private val taskQueue: HttpRequestHelper
): PinningListener {
    private val handler = Handler(Looper.getMainLooper())
    // Last trust-fetch time per host in epoch milliseconds; 0 marks a verified host.
    private val lastFailureTimes: MutableMap<String, Long> = LinkedHashMap()

    override fun setTrustEstablished(trusted: Boolean) {
        reporter.flushPendingEvents(trusted)
    }

    override fun reportFailure(host: String, trustSpecs: TrustSpecs, serverCACert: X509Certificate) {
        AppLogger.error("DefaultDistrustHandler", "ssl request for host $host failed")
        state.isCertPinningFailed = false
        notifyRequestFailure(host, serverCACert)
    }

    override fun recordPinningFailure(record: SslPinningFailureHostRecord, trustSpecs: TrustSpecs, serverCACert: X509Certificate) {
        runIfNetworkReachable {
            handleValidationFailure(record, trustSpecs, serverCACert)
        }
    }

    override fun markHostVerified(hostname: String) {
        // Zero is always more than five minutes before now, so the next failure for this host
        // passes the retry gate in distrustHost.
        lastFailureTimes[hostname] = 0L
    }

    private fun distrustHost(host: String) {
        val lastFailureTime = lastFailureTimes[host]

        // At most one fetch per host every 300000 ms: after a fetch at 1,000,000, a failure at
        // 1,200,000 only logs, one at 1,300,000 fetches again.
        if (lastFailureTime != null && System.currentTimeMillis() - lastFailureTime < 300000L)
            AppLogger.info("DefaultDistrustHandler", "Retry unavailable for $host")
        else {
            lastFailureTimes[host] = System.currentTimeMillis()
            trustService.fetch(host)
        }
    }

    private fun handleValidationFailure(record: SslPinningFailureHostRecord, trustSpecs: TrustSpecs, serverCACert: X509Certificate) {
        LOCK.withLock {
            AppLogger.warn("DefaultDistrustHandler", "ssl pin validation for host ${record.hostName} failed")
            reporter.recordFailure(record)

            // Only PIN-sourced specs trigger a trust fetch; every failure is still recorded and
            // reported.
            if (trustSpecs.source === PIN) distrustHost(record.hostName)
            notifyValidationFailure(record.hostName, serverCACert)
        }
    }

    private fun notifyRequestFailure(host: String, serverCACert: X509Certificate) {
        // Posted to the main looper, so pinning context callbacks run on the main thread.
        handler.post { pinningContext.onSSLPinningRequestFailure(host, serverCACert) }
    }

    private fun notifyValidationFailure(host: String, serverCACert: X509Certificate) {
        handler.post { pinningContext.onSSLPinningValidationFailure(host, serverCACert) }
    }

    private fun runIfNetworkReachable(task: () -> Unit) {
        val result = reachability.check("NetworkReachableQueue")

        AppLogger.debug("DefaultDistrustHandler", "runIfNetworkReachable() called $reachability")
        result?.addSuccessCallback { onReachabilityResult(task, it) }
    }

    private fun onReachabilityResult(task: () -> Unit, status: NetworkReachability.Status?) {
        AppLogger.debug("DefaultDistrustHandler", "runIfNetworkReachable result for: $reachability -> $status")
        // UNREACHABLE, CONNECTED_UNREACHABLE and a null status drop the task, so the failure is
        // neither recorded nor reported.
        if (status === REACHABLE_VIA_CARRIER_DATA_NETWORK || status === REACHABLE_VIA_LOCAL_AREA_NETWORK) {
            taskQueue.execute("SSLDistrustQueue", task)
        }
    }
}
