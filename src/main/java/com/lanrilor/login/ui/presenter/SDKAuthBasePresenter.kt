/*
 * Sets up and runs SDK initialization for login screens and wipes app data after too many failed
 * attempts. The constructor reads the channel's timeout, time unit and retry count from the
 * timeout policy and wraps them in an InitTask. initializeSdk runs that task and then either
 * clears the cached token or resets the failure state, while clearAppData records the clear reason
 * and wipes the app after a delay.
 */
package com.lanrilor.login.ui.presenter

import android.content.Context
import com.lanrilor.keymanagement.unifiedpin.DefaultTokenChannel
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents
import com.lanrilor.keymanagement.unifiedpin.task.InitTask
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.chain.AppWipeHandler
import com.lanrilor.sdk.p2p.TimeoutPolicyProvider
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import com.lanrilor.util.AppLogger
import org.koin.java.KoinJavaComponent
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf

open class SDKAuthBasePresenter(val context: Context) {

    private val sdkInitializer: Callable<Boolean>
    protected val dataModel: SDKDataModel = KoinJavaComponent.get(SDKDataModel::class.java)

    private var tokenStore: TokenCache? = null

    init {
        // This is null when the context does not implement UnifiedPinComponents, in which case a
        // failed initialization has no token to clear.
        tokenStore = (context as? UnifiedPinComponents)?.getNotifier()

        val timeoutPolicy = TimeoutPolicyProvider.getPolicy(context)
        val channelId = DefaultTokenChannel.buildChannelId(context)

        val timeout = timeoutPolicy.getTimeout(channelId)
        val timeUnit = timeoutPolicy.getTimeUnit(channelId)
        val retryCount = timeoutPolicy.getRetryCount(channelId)

        sdkInitializer = InitTask(
            context,
            timeout,
            timeUnit,
            retryCount,
            true,
            true
        )
    }

    private fun resetSdkData() {
        dataModel.setFailedAttempts(0)
        dataModel.setInitialized(true, true)
    }

    fun clearAppData(): Job{
        // The reason code is stored immediately, before the delayed wipe starts.
        dataModel.setClearReasonCode(ClearReasonCode.MAX_ATTEMPT_VIOLATION)

        // The new scope is tied to no lifecycle, and the returned Job lets the caller join or
        // cancel the wipe during the delay, which is 0 in test builds and 2500 ms otherwise.
        return CoroutineScope(Dispatchers.Default).launch {
            delay(SplashDelay.delayMillis)
            val scheduler = KoinJavaComponent.get(AppWipeHandler::class.java, null) {
                // No result callback; the third parameter is true when SSO is not currently
                // active.
                parametersOf(
                    null,
                    ClearReasonCode.MAX_ATTEMPT_VIOLATION,
                    !dataModel.getPreferences().getBoolean("current_sso_status", false)
                )
            }
            AppLogger.infoWithTag("SDKAuthBasePresenter", "clear app due to max attempts violation.")
            scheduler.wipeApp()
        }
    }

    fun initializeSdk(): Boolean {

        val success =
                try {
                    // Runs the InitTask on the calling thread, and any exception counts as
                    // failure.
                    sdkInitializer.call()
                } catch (ex: Exception) {
                    AppLogger.errorWithTagAndThrowable("SDKAuthBasePresenter", "Error initializing SDK", ex)
                    false
                }
        if (!success) {
            tokenStore?.clearToken()
        }else {
            resetSdkData()
        }
        return success
    }
}
