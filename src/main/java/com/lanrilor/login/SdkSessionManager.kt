/*
 * Wraps the login session manager singleton, so that a refresh shows the passcode prompt whenever
 * that manager decides one is needed.
 */
package com.lanrilor.login

import android.content.Context
import com.lanrilor.login.session.LoginSessionManager

class SdkSessionManager(context: Context) {

    private val sessionDelegate: LoginSessionManager = LoginSessionManager.getInstance(context)

    fun refresh(context: Context) {
        sessionDelegate.showPasscodeIfNeeded(context)
    }
}
