package com.lanrilor.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the app's activities: whether one of them is started (in the foreground), and when the
 * user last resumed or left one.
 */
object AppInteractionTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Counts started activities minus stopped ones; a value above 0 means the app is in the
     * foreground.
     */
    private var startedActivities = 0
    /**
     * Holds the time this object was first used until an activity is resumed or paused.
     */
    private var lastInteractionTime = System.currentTimeMillis()

    fun registerLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Lifecycle callbacks arrive on the main thread, while readers may be on other threads; the
     * lock covers both.
     */
    @Synchronized
    fun getInForeground(): Boolean = startedActivities > 0

    @Synchronized
    fun getLastInteractionTime(): Long = lastInteractionTime

    @Synchronized
    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    @Synchronized
    override fun onActivityStopped(activity: Activity) {
        // Never drops below 0, even for a stop whose start was never counted.
        if (startedActivities > 0) startedActivities--
    }

    @Synchronized
    override fun onActivityResumed(activity: Activity) {
        lastInteractionTime = System.currentTimeMillis()
    }

    @Synchronized
    override fun onActivityPaused(activity: Activity) {
        lastInteractionTime = System.currentTimeMillis()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
