/*
 * Copies the tracker's foreground flag and last interaction time once, at construction, so later
 * changes in the tracker are not reflected.
 */
package com.lanrilor.core.compliance

import com.lanrilor.util.AppInteractionTracker

class LifecycleInfoSnapshot(applicationLifecycleUtil: AppInteractionTracker) : AppLifecycleDelegate {
    private val inForeground: Boolean =applicationLifecycleUtil.getInForeground()
    private val lastInteractionTime: Long = applicationLifecycleUtil.getLastInteractionTime()

    override fun isInForeground(): Boolean {
        return inForeground
    }

    override fun getLastInteractionTime(): Long {
        return lastInteractionTime
    }
}
