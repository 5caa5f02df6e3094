/*
 * Chain step that clears the app's data for a given ClearReasonCode and then continues the chain.
 * For a non-local wipe whose context is a ChannelRegistry, the reason is first set on the
 * enterprise wipe channel and its local data is pushed, before ClearAppDataSender clears the data.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers

import android.content.Context
import com.lanrilor.sdk.ClearAppDataSender
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.p2p.ChannelRegistry
import com.lanrilor.sdk.p2p.EnterpriseWipeChannel
import com.lanrilor.sdk.shareddevice.ClearReasonCode
import com.lanrilor.util.AppLogger

class ClearAppDataHandler(
    private val context: Context,
    private val clearReasonCode: ClearReasonCode,
    private val isLocalWipe: Boolean = false
) : SDKDataModelHandler() {


    companion object {
        private val TAG = "appClearHandler"
    }

    override fun handle(dataModel: SDKDataModel) {
        AppLogger.debugWithTagAndThrowable(
            TAG,
            "Clear App Data Handler" + " Code: " + clearReasonCode
        )
        // A local wipe, or a context that is not a ChannelRegistry, skips the channel; a missing
        // channel is skipped by the safe call.
        if (isLocalWipe || (context !is ChannelRegistry)) {
            AppLogger.debugWithTagAndThrowable(TAG, "clear only app data")
        } else {
            (context.getChannel(EnterpriseWipeChannel.buildChannelId(context)) as EnterpriseWipeChannel?)?.let {
                it.setClearReason(clearReasonCode)
                it.pushLocalData()
            }
        }
        // Runs on every branch, so data is cleared even when no channel was notified.
        ClearAppDataSender(context).clearAppData(clearReasonCode)
        handleNextHandler(dataModel)
    }

}
