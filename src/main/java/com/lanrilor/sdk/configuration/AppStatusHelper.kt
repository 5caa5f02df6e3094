/*
 * Fetches the app status from the server and reads one feature flag from the app's metadata. Both
 * methods resolve their collaborators from the Koin container each time they are called.
 */
package com.lanrilor.sdk.configuration

import android.content.Context
import com.lanrilor.net.AppStatusInfo
import com.lanrilor.net.AppStatusMessage
import com.lanrilor.sdk.AppMetaDataHelper
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.parametersOf

internal object AppStatusHelper: KoinComponent {
    @JvmStatic
    fun fetchAppStatus(): AppStatusInfo? {
        val dataModel: SDKDataModel = get()
        // The message is built with the server URL and group id from the data model, passed as
        // Koin parameters.
        val  appStatusMessage = get<AppStatusMessage> {
            parametersOf(dataModel.getServerUrl(), dataModel.getGroupId())
        }
        appStatusMessage.send()
        // The result is whatever status info the message holds once send returns; the return type
        // allows null.
        return appStatusMessage.appStatusInfo
    }

    // Reads the app status feature flag from the app's metadata
    @JvmStatic
    fun isAppStatusEnabled(): Boolean {
        val metaDataHelper: AppMetaDataHelper = get()
        val context: Context = get()
        val enabled = metaDataHelper.hasAppMetaData(context, "enableAppSupported")
        AppLogger.debug("AppStatusHelper", "App status Feature enabled $enabled")
        return enabled
    }

}
