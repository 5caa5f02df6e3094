/*
 * On each activity start, the device id, product info, management mode and default status updates
 * are queued on the operational-data launcher, in that order. The launch event is then emitted at
 * once. The other lifecycle callbacks do nothing.
 */
package com.lanrilor.login

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.p2p.ChannelRegistry
import com.lanrilor.util.AppLogger
import com.vmware.xsw.opdata.OperationalDataStartup

// Updates the operational data settings and logs a launch event whenever an activity starts.
internal class OperationalDataLifecycleCallbacks(
    private val application: Application,
    private val model: SDKDataModel
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        OperationalDataStartup.launch {
            // The application is cast to ChannelRegistry. The app's Application class must
            // implement that interface, or the cast throws inside the launched block.
            OperationalDataInitializer.initialiseDeviceId(application as ChannelRegistry, model, application.applicationContext)
            OperationalDataInitializer.overrideProductInfo(application)
            OperationalDataInitializer.updateManagementMode(application)
            OperationalDataInitializer.setUnknownStatusIfEmpty()
        }
        AppLogger.debugWithTag(TAG, "Log application launch event")
        // This runs on the calling thread without waiting for the queued updates, so the event can
        // be generated before they finish.
        OperationalDataStartup.generateLaunchEvent()
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    companion object {
        private const val TAG = "OperationalDataInitializer"
    }
}
