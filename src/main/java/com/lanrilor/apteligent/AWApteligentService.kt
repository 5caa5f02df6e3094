package com.lanrilor.apteligent

import android.app.Service
import android.content.Intent
import android.os.Binder
import com.lanrilor.sdk.context.SDKContext
import com.vmware.awapteligentbridge.ApteligentServiceBinder
import com.vmware.awapteligentbridge.ApteligentServiceProvider
import org.koin.android.ext.android.inject

/**
 * Bound service that hands out a local [Binder]: the analytics service of the app, when the app
 * provides one.
 */
internal class AWApteligentService : Service() {

    /**
     * One binder instance is returned for every bind.
     */
    private val binder : LocalBinder = LocalBinder()

    inner class LocalBinder : ApteligentServiceBinder(ApteligentServiceProvider { (application as? ApteligentServiceProvider)?.service }) {}

    private val sdkContext: SDKContext by inject()

    override fun onBind(intent: Intent?): LocalBinder {
        return binder
    }
}
