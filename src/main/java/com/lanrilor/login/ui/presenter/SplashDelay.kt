package com.lanrilor.login.ui.presenter

import app.debug.AppEnvironment

/**
 * This singleton holds the delay duration.
 *
 * When running as a test build, the delay will be 0.
 */
internal object SplashDelay {
    /**
     * The delay is 2.5 seconds at runtime.
     */
    val delayMillis: Long = if (AppEnvironment.isTestBuild()) 0L else 2500L
}
