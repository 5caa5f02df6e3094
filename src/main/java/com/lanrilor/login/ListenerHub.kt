/*
 * Holds a set of login listeners. Adding and notifying both synchronize on the set itself.
 */
package com.lanrilor.login

import org.koin.core.KoinComponent

open class ListenerHub : KoinComponent {

    private val listeners = mutableSetOf<LoginListener>()

    open fun getListeners(): MutableSet<LoginListener> {
        return listeners
    }

    open fun notifyListeners() {
        // Copies the set under the lock, then calls each listener outside it.
        synchronized(getListeners()) { getListeners().toSet() }.forEach {
            it.onNotify()
        }
    }

    open fun addListener(listener: LoginListener) {
        synchronized(getListeners()) { getListeners().add(listener) }
    }
}
