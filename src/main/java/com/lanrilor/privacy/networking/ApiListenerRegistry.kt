/*
 * Keeps a list of NetworkMarker listeners for each NetworkHandler; adding a listener copies that
 * handler's current list, appends to the copy, and stores it back.
 */
package com.lanrilor.privacy.networking

import com.lanrilor.privacy.PrivacyStore

open class ApiListenerRegistry(settings: PrivacyStore) {
    open val listeners: MutableMap<NetworkHandler, MutableList<NetworkMarker>> = mutableMapOf()

    open fun addListener(listener: NetworkMarker, api: NetworkHandler) {
        val apiListeners = listeners[api]?.toMutableList() ?: mutableListOf()

        apiListeners.add(listener)
        listeners[api] = apiListeners
    }
}
