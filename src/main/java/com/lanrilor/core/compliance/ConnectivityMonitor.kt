package com.lanrilor.core.compliance

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Tells its observers when the device goes online or offline. It listens from the first
 * registration after the compliance manager has a context.
 */
object ConnectivityMonitor {

    interface ConnectivityObserver {
        fun onConnectivityChanged(isConnected: Boolean)
    }

    private val observers = mutableSetOf<ConnectivityObserver>()
    private var receiver: BroadcastReceiver? = null
    private var lastConnected = false

    @Synchronized
    fun register(observer: ConnectivityObserver) {
        observers.add(observer)
        // Without a context the observer is kept but nothing listens; a later register call after
        // init starts the receiver.
        val context = ComplianceManager.context ?: return
        if (receiver == null) {
            // The baseline is taken before registering, so the broadcast delivered at registration
            // notifies only if the state really changed.
            lastConnected = isConnected()
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    onNetworkChange()
                }
            }
            @Suppress("DEPRECATION")
            context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    fun isConnected(): Boolean {
        val manager = ComplianceManager.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // False when there is no context or no active network.
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected ?: false
    }

    private fun onNetworkChange() {
        val connected = isConnected()
        val toNotify = synchronized(this) {
            // This return leaves onNetworkChange, not just the lambda, so an unchanged state
            // notifies no one.
            if (connected == lastConnected) return
            lastConnected = connected
            observers.toList()
        }
        // Observers are called outside the lock, so one may call register from its callback
        // without a deadlock.
        toNotify.forEach { it.onConnectivityChanged(connected) }
    }
}
