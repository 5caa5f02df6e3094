package com.lanrilor.core.security.cdd

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lanrilor.core.LanriLorDevice

/**
 * Single shared detector: every caller's listener joins one queue, and one engine result answers
 * all listeners waiting at that moment.
 */
object CompromisedDeviceDetector {

    /**
     * Guarded by its own monitor when adding, posting, copying and clearing; the copy is iterated on
     * the main thread.
     */
    private val callbacks = mutableListOf<CompromiseDetectionListener>()

    private var checkInProgress = false
    private val mainHandler = Handler(Looper.getMainLooper())

    val config = Config()

    private val engineCallbacks = EngineCallbacks(

        config = config,
        listener = object : CompromiseDetectionListener {

            override fun onSuccess(
                rulesId: String,
                checksResult: Map<String, Boolean>,
                errorCode: ErrorCode,
                failedReasonCodes: List<Int>
            ) {
                // The outer lock covers only the post; on the main looper the list is copied and
                // cleared under the lock, and the copied listeners are then called.
                synchronized(callbacks) {
                    mainHandler.post {
                        // Take and clear the waiting users under the lock, then serve them:
                        val waiting = synchronized(callbacks) { callbacks.toList().also { callbacks.clear() } }
                        waiting.forEach {
                            it.onSuccess(rulesId, checksResult, errorCode, failedReasonCodes)
                        }
                    }
                }
            }

            override fun onFailure(errorCode: ErrorCode) {
                synchronized(callbacks) {
                    mainHandler.post {
                        // Take and clear the waiting users under the lock, then serve them:
                        val waiting = synchronized(callbacks) { callbacks.toList().also { callbacks.clear() } }
                        waiting.forEach {
                            it.onFailure(errorCode)
                        }
                    }
                }
            }
        }
    )

    fun checkCompromised(
        context: Context,
        callback: CompromiseDetectionListener
    ) {
        // The listener is queued before the in-progress test, so a caller arriving during a
        // running check is answered by that check's result.
        synchronized(callbacks) {
            callbacks.add(callback)
        }
        if (checkInProgress)
            return

        checkInProgress = true
        LanriLorDevice.isDeviceCompromised(context, engineCallbacks)
        // Reset as soon as isDeviceCompromised returns, so the next call starts a new engine
        // check.
        checkInProgress = false
    }

    data class Config(
        val payloadUrl : String = "https://api.na1.region.data.example/api/v1/sdk/compliance/rules/RULES_ID_PLACEHOLDER",
        val isCacheDisabled: Boolean = false,
        val isTrustCachedDisabled: Boolean = false,
    )

    data class DCDResult(
        var checksResult: Map<String, Boolean> = mapOf(),
        var failedReasonCodes: List<Int> = listOf()
    )
}
