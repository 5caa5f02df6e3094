/*
 * Exposes whether the app is in the foreground and the time of its last user interaction.
 */
package com.lanrilor.core.compliance

interface AppLifecycleDelegate {
    fun isInForeground(): Boolean

    fun getLastInteractionTime(): Long
}
