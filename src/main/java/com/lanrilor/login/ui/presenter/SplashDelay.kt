package com.lanrilor.login.ui.presenter

import common.app.env.IS_UNIT_TEST

/**
 * This singleton holds the delay duration.
 *
 * When running under unit test, the delay will be 0.
 */
internal object SplashDelay {
    /**
     * The delay is 2.5 seconds at runtime.
     */
    val delayMillis: Long = if (IS_UNIT_TEST) 0L else 2500L
}
