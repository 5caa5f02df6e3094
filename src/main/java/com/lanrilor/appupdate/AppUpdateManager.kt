package com.lanrilor.appupdate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.signaturevalidation.PackageSignatureCheckUtility
import com.lanrilor.util.AppLogger
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * AppUpdateManager checks for and manages in-app updates for LanriLor apps using
 * Google Play In-App Updates.
 *
 * Update checks only run for LanriLor-signed apps, when the `InAppUpdate` setting is enabled
 * and at most once per notification interval. Results are reported through [UpdateCallback].
 *
 * @see [com.lanrilor.appupdate.AppUpdateActivity] for update result handling.
 */
internal object AppUpdateManager : KoinComponent {
    val sdkContext: SDKContext get() = SdkContextHolder.getSDKContext()
    private var updateInfo: AppUpdateInfo? = null

    /**
     * Initiates a check for available updates.
     *
     * Validates the app signature and update configuration, and fetches the latest
     * [AppUpdateInfo] from Google Play if needed.
     *
     * The result status is delivered via [callback].
     *
     * @param callback The callback to receive update result status.
     */
    @JvmStatic
    public fun checkForUpdates(callback: UpdateCallback?) {
        AppLogger.debug(TAG, "Update check triggered")
        // When App Update Manager checks updates, it clears previous update information
        clearUpdateInfo()

        // Status codes: -1 not an LanriLor-signed app, 5 notification not yet due, 7 checks not
        // enabled; the enabled path reports asynchronously and returns early.
        val result: Int = if (!PackageSignatureCheckUtility.isLanriLorApp(
                get<Context>().packageName,
                get<Context>().packageManager)
        ) {
            -1
        } else if (!isNotificationDue()) {
            5
        } else if (isUpdateCheckEnabled()) {
            requestUpdateInfo(callback)
            return
        } else {
            7
        }
        callback?.onResult(result)
    }

    /** Registers a listener to track download and install progress. */
    private fun registerInstallStateListener(callback: UpdateCallback?) {
        // Declared before assignment so the lambda can pass its own listener along and unregister
        // itself once the install finishes.
        var listener: InstallStateUpdatedListener? = null
        listener = InstallStateUpdatedListener { state ->
            onInstallStateUpdated(callback, listener, state)
        }
        getUpdateManager().registerListener(listener)
    }

    /**
     * Handles APK download and install progress updates from the
     * [InstallStateUpdatedListener] interface.
     * This method processes the current [state] of the update flow and delegates
     * the result to an [callback].
     * Once the install is no longer pending or downloading,
     * the install state listener is unregistered to prevent memory leaks.
     *
     * @param callback An implementation of [UpdateCallback] used to notify the application of update events.
     * @param state The current install state reported by Google Play.
     *
     * **Install states reported:**
     * - status 5 – reported as 6 for error code -9, otherwise as 9.
     * - status 6 – reported as 4.
     */
    private fun onInstallStateUpdated(callback: UpdateCallback?,
                                      listener: InstallStateUpdatedListener?,
                                      state: InstallState) {
        // A status of 5 with code -9 is reported as 6, any other code as 9, and status 6 as 4.
        AppLogger.debug(TAG, "Install State ${state.installStatus()}, code: ${state.installErrorCode()}")

        when {
            state.installStatus() == 5 -> {
                when (state.installErrorCode()) {
                    -9 -> callback?.onResult(6)
                    else -> callback?.onResult(9)
                }
            }
            state.installStatus() == 6 -> callback?.onResult(4)
        }
        // Statuses 1 and 2 keep the listener registered; any other status, including one not
        // mapped above, unregisters it.
        if (isInstallFinished(state)) {
            listener?.let {
                AppLogger.debug(TAG, "Unregistered install state listener")
                getUpdateManager().unregisterListener(it)
            }
        }
    }

    private fun completeUpdate() {
        getUpdateManager().completeUpdate()
    }

    /**
     * Determines whether the app update installation flow has completed.
     *
     * @return `true` if the [InstallState] is neither pending nor downloading.
     */
    private fun isInstallFinished(state: InstallState) = state.installStatus() != 1 && state.installStatus() != 2

    /**
     * Stores the update info, registers the install state listener and starts the
     * activity handling `com.lanrilor.ACTION_PLAY_STORE_UPDATE`.
     *
     * The [ResultReceiver] passed along reports a cancelled flow to [callback].
     */
    private fun startFlow(info: AppUpdateInfo,
                          callback: UpdateCallback?) {
        // Stored before the activity starts because AppUpdateActivity reads it through
        // startUpdateFlow.
        updateInfo = info
        registerInstallStateListener(callback)

        val intent = Intent("com.lanrilor.ACTION_PLAY_STORE_UPDATE").apply {
            // Assigning flags replaces any existing ones; NEW_TASK is then added because the start
            // uses a non-activity context.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val handler = Handler(Looper.getMainLooper())
            putExtra("ResultReceiver", object : ResultReceiver(handler) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    // Any result sent through this receiver is reported as status 4, the same as
                    // state 6 from the install listener.
                    callback?.onResult(4)
                }
            })
            // Restricting the package keeps the action resolved only within this app.
            `package` = sdkContext.context.packageName
        }
        sdkContext.context.startActivity(intent)
    }

    fun startUpdateFlow(activity: Activity?, requestCode: Int): Boolean {
        val started = updateInfo?.let { info ->
            activity?.let {
                // Update type 1 is passed as 1 and anything else as 0, matching the two types
                // isValidUpdateType accepts.
                getUpdateManager().startUpdateFlowForResult(info, if (updateType() == 1) 1 else 0, it, requestCode)
            } == true
        } == true
        // Info is cleared whether or not the flow started, so it is used at most once.
        clearUpdateInfo()
        return started
    }

    fun updateType(): Int {
        return 1
    }

    fun getUpdateManager(): com.google.android.play.core.appupdate.AppUpdateManager =
        AppUpdateManagerFactory.create(sdkContext.context)

    fun clearUpdateInfo() {
        // Clearing only the cached info leaves any registered install listener in place.
        updateInfo = null
    }

    /**
     * Saving the current time defers the next check by NOTIFICATION_DELAY_MILLIS, one day.
     */
    internal fun onNotificationShown() = saveNotificationTime()

    private fun saveNotificationTime() {
        sdkContext.preferences
            .edit()
            .putLong(SHARED_PREF_KEY, java.lang.System.currentTimeMillis())
            .apply()
        AppLogger.debug(TAG, "Next notification is after ${formatTime(java.lang.System.currentTimeMillis() + NOTIFICATION_DELAY_MILLIS)}")
    }

    /**
     * Callback for update lifecycle results.
     */
    fun interface UpdateCallback {
        fun onResult(status: Int)
    }


    /** @return `true` if a developer-triggered update has finished downloading and can be completed. */
    private fun isUpdateDownloaded(info: AppUpdateInfo) = info.updateAvailability() == 3 && info.installStatus() == 11

    private fun isUpdateInProgress(info: AppUpdateInfo) = info.updateAvailability() == 3

    private fun isUpdateAllowed(info: AppUpdateInfo, updateType: Int) =
        when (updateType) {
            0 -> info.isUpdateTypeAllowed(0)
            1 -> info.isUpdateTypeAllowed(1)
            else -> false
        } && info.updateAvailability() == 2

    private fun handleUpdateInfo(info: AppUpdateInfo,
                                 updateType: Int,
                                 callback: UpdateCallback?) {
        // A downloaded update is completed directly, and the notification time is saved so no
        // prompt follows for a day.
        if (isUpdateDownloaded(info)) {
            onNotificationShown()
            clearUpdateInfo()
            callback?.onResult(8)
            completeUpdate()
        } else {
            if (isUpdateAllowed(info, updateType)) {
                callback?.onResult(1)
            } else if (!isUpdateInProgress(info)) {
                callback?.onResult(0)
                return
            } else {
                // Status 2 resumes an in-progress update through the same flow as a new one.
                callback?.onResult(2)
            }
            startFlow(info, callback)
        }
    }

    /** Verify the type is supported. */
    private fun isValidUpdateType(updateType: Int) = updateType == 1 || updateType == 0

    /**
     * Starts an asynchronous task to request update information from Google Play.
     * On success, processes the retrieved update info; on failure, invokes the error
     * callback.
     *
     * @param callback The callback to notify update result or error.
     */
    private fun requestUpdateInfo(callback: UpdateCallback?) {
        val task = getUpdateManager().appUpdateInfo
        // Success and failure each report exactly one outcome to callback.
        task.addOnSuccessListener { info -> onUpdateInfoLoaded(callback, info) }
        task.addOnFailureListener { exception -> onUpdateInfoFailed(callback, exception) }
    }

    private fun onUpdateInfoLoaded(callback: UpdateCallback?, info: AppUpdateInfo) {
        // Clearing first ensures info from an earlier check is never mixed with the new one.
        clearUpdateInfo()
        processUpdateInfo(info, callback)
    }

    private fun onUpdateInfoFailed(callback: UpdateCallback?, exception: Exception) {
        callback?.onResult(3)
    }

    /**
     * Checks if the app is configured to perform update checks.
     * Returns true if `InAppUpdate` is configured
     * and the update type is valid.
     */
    private fun isUpdateCheckEnabled(): Boolean {
        val updateType = updateType()
        return isUpdateCheckConfigured(KEY_IN_APP_UPDATE) && isValidUpdateType(updateType)
    }

    /**
     * Processes the update info and starts the update flow
     * using the configured update type.
     */
    private fun processUpdateInfo(info: AppUpdateInfo, callback: UpdateCallback?) {
        logUpdateInfo(info)
        handleUpdateInfo(info, updateType(), callback)
    }

    private fun logUpdateInfo(info: AppUpdateInfo) = AppLogger.debug(TAG, "UpdateInfo ${info.updateAvailability()} ${info.availableVersionCode()} ${info.installStatus()} ${info.packageName()} ${info.bytesDownloaded()} ${info.totalBytesToDownload()}")

    /**
     * A missing timestamp defaults to 0, so the first check is always due; e.g. 86,400,000 ms must
     * pass after a saved time.
     */
    private fun isNotificationDue()= System.currentTimeMillis() - sdkContext.preferences.getLong(SHARED_PREF_KEY, 0) >= NOTIFICATION_DELAY_MILLIS

    fun isUpdateCheckConfigured(key: String): Boolean {
        return sdkContext.settings
            .bool(key, false)
            .also {
                // Missing setting values default to false, so checks stay disabled unless
                // configured.
                AppLogger.debug(TAG, "Is update check configured $it")
            }
    }

    /**
     * Format time to a string for logging.
     *
     * @param time in milliseconds
     */
    private fun formatTime(time: Long): String {
        val date = Date(time)
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return df.format(date)
    }

    private const val TAG = "AppUpdateManager"

    /** Setting key that enables in-app update checks. */
    private const val KEY_IN_APP_UPDATE = "InAppUpdate"

    /** To store the time of the last update notification in shared prefs. */
    private const val SHARED_PREF_KEY = "sdk_app_update_notification_time"

    /** Minimum time between two update notifications. */
    private const val NOTIFICATION_DELAY_MILLIS = (1000 * 60 * 60 * 24).toLong()
}
