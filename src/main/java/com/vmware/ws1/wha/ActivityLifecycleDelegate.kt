package com.vmware.ws1.wha

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.lanrilor.core.compliance.AppLifecycleDelegate

import org.koin.java.KoinJavaComponent

import java.lang.ref.WeakReference

/**
 * Controls Application UI state based on the Activity that is or was in foreground.
 * Must be registered by [Application.registerActivityLifecycleCallbacks]
 * For that, it implements [Application.ActivityLifecycleCallbacks]
 *
 * @property uiChangeCallback Callback on the UI state, acts as a proxy between UI and [ActivityLifecycleDelegate] as Activity state composition
 */
open class ActivityLifecycleDelegate(private val uiChangeCallback: UIChangeCallback) :
    Application.ActivityLifecycleCallbacks {

    /**
     * UI change callback is called in case of any UI state change in the apllication
     */
    interface UIChangeCallback {
        enum class State { OPEN, CLOSE }

        fun onUIChange(state: State, activity: Activity)
    }

    private val applicationLifecycleDelegate: AppLifecycleDelegate =
        KoinJavaComponent.get(AppLifecycleDelegate::class.java)

    private var foregroundActivity: WeakReference<Activity>? = null

    @Synchronized
    open fun foregroundActivity() = foregroundActivity?.get()

    /**
     * Determines if app is visible to user in any possible way
     *
     * @return true if an activity is resumed or the application is in foreground
     */
    open fun isInForeground(): Boolean {
        // Only checks that a reference is held, not that it still resolves, so a collected
        // activity still counts as foreground until the next pause or disable().
        val foregroundActivityValue = foregroundActivity

        // Falls back to the SDK's app-level foreground flag when no activity is resumed.
        return foregroundActivityValue != null || applicationLifecycleDelegate.isInForeground()
    }

    override fun onActivityPaused(activity: Activity) {
        foregroundActivity = null
        // Pause clears the reference before notifying, so a callback reading the foreground
        // activity already sees none; a resume of the next activity sets it again.
        uiChangeCallback.onUIChange(UIChangeCallback.State.CLOSE, activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Held weakly so a resumed activity that is later destroyed can still be collected;
        // foregroundActivity() then returns null even though this reference is non-null.
        foregroundActivity = WeakReference(activity)
        uiChangeCallback.onUIChange(UIChangeCallback.State.OPEN, activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }

    override fun onActivityStarted(activity: Activity) { }

    override fun onActivityStopped(activity: Activity) { }

    override fun onActivityDestroyed(activity: Activity) { }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }

    /**
     * Clears the tracked foreground activity
     */
    internal open fun disable() {
        // Sends no CLOSE callback, unlike onActivityPaused.
        foregroundActivity = null
    }
}
