/*
 * Binds to SystemlessCompService and exposes its SystemlessCompDetector interface through the
 * read-only service property. bind starts the binding and blocks the calling thread on a latch
 * until onServiceConnected counts it down or 2000 ms pass. unbind clears the state and releases
 * the connection. The bound flag and the service field are shared between these calls and the
 * connection callbacks.
 */
package com.lanrilor.core.security.wizard

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lanrilor.util.AppLogger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object SystemlessCompConnector{
    private var bound = false
    var service : SystemlessCompDetector? = null
        private set
    /**
     * Created anew in bind before bindService is called, so the callback always finds it
     * initialized.
     */
    private lateinit var latch : CountDownLatch

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Turns the raw IBinder into the detector interface, then releases the bind call
            // waiting on the latch.
            SystemlessCompConnector.service = SystemlessCompDetector.Stub.asInterface(service)
            AppLogger.infoWithTag("SyslessCompDetector", "Service Bounded")
            latch.countDown()
        }
        override fun onServiceDisconnected(name: ComponentName) {
            service = null
            AppLogger.infoWithTag("SyslessCompDetector", "Service UnBounded")
            bound = false
        }
    }

    fun bind(context: Context){
        if(service == null) {
            synchronized(SystemlessCompConnector::class.java){
                if (!bound) {
                    // Set before binding so that a later caller entering the lock does not start a
                    // second binding.
                    bound = true
                    latch = CountDownLatch(1)
                    context.bindService(
                        Intent(
                            context,
                            SystemlessCompService::class.java
                        ), connection, Context.BIND_AUTO_CREATE
                    )
                    // If no connection arrives within 2000 ms, bind returns with service still
                    // null.
                    latch.await(2000, TimeUnit.MILLISECONDS)
                }
            }
        }else{
            AppLogger.infoWithTag("SyslessCompDetector", "Service already bounded")
        }
    }

    fun unbind(context : Context){
        if(service != null){
            synchronized(SystemlessCompConnector::class.java){
                service = null
                bound = false
                context.unbindService(connection)
            }
        }
    }
}
