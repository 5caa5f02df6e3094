/*
 * Fans out access-status results to any number of registered listeners. A result arriving in
 * completed is logged, then delivered on the main dispatcher to every listener registered at that
 * moment. Listeners may register or unregister from any thread.
 */
package com.vmware.ws1.wha

import com.lanrilor.util.AppLogger
import com.vmware.ws1.wha.worker.ApplicationAccessStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

private const val TAG = "ApplicationAccessStatusProxy"

object ApplicationAccessStatusProxy : ApplicationAccessStatusListener {
    /**
     * SupervisorJob keeps the scope usable for later deliveries if one launched delivery fails.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Copy-on-write lets a listener unregister itself during delivery without breaking the
     * iteration.
     */
    private val listeners = CopyOnWriteArrayList<ApplicationAccessStatusListener>()

    override fun completed(
        status: ApplicationAccessStatus,
        error: Throwable?
    ) {
        AppLogger.info(TAG, "Application Access Status Completed")

        mainScope.launch {
            listeners.forEach { it.completed(status) }
        }
    }

    fun registerListener(listener: ApplicationAccessStatusListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: ApplicationAccessStatusListener) {
        listeners.remove(listener)
    }
}
