package com.lanrilor.appupdate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import androidx.appcompat.app.AppCompatActivity
import com.lanrilor.core.Layouts
import com.lanrilor.core.Styles
import com.lanrilor.util.AppLogger

/**
 * AppUpdateActivity
 *
 * Shows the Google Play update flow prepared by [AppUpdateManager].
 * If the user cancels the flow, the [ResultReceiver] passed in the launching intent is notified.
 */
open class AppUpdateActivity : AppCompatActivity() {
    private var resultReceiver: ResultReceiver? = null

    /** Start an update or finish activity. */
    private fun launchUpdateOrFinish() {
        // Launch the app update flow
        if (!startUpdate()) {
            // Finishing here leaves no blank activity behind when no cached update info or
            // activity is available.
            AppLogger.debug(TAG, "Failed to show update")
            finish()
        }
    }

    /** Mark notification shown to prevent duplicate prompts. */
    fun markNotificationShown() = AppUpdateManager.onNotificationShown()


    /** Launch the PlayStore update flow. */
    open fun startUpdate(): Boolean = AppUpdateManager.startUpdateFlow(activity = this, requestCode = 1)

    /**
     * Handles the result from the Play Store update flow dialog.
     *
     * - If the user cancels (resultCode == 0), it signals the caller via `ResultReceiver`
     *   and marks the update notification as shown to avoid duplicate prompts.
     * - Clears any cached update info.
     * - Finally, closes the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.debug(TAG, "onActivityResult: $resultCode $requestCode")
        // Request code 1 matches the one passed by startUpdate, so results for other requests
        // never trigger the cancel report.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            resultReceiver?.send(0, null)
            markNotificationShown()
        }
        // Cached info is dropped on every result, so a later flow needs a fresh update check
        // first.
        AppUpdateManager.clearUpdateInfo()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before the layout is inflated so the layout picks it up.
        setTheme(Styles.appUpdateTheme)
        // Initializes the activity layout.
        setContentView(Layouts.appUpdateLayout)
        // Missing when the activity is launched without this extra; a cancelled flow then reports
        // nothing to a caller.
        resultReceiver = intent?.getParcelableExtra("ResultReceiver")
        // Starts the update flow, finishing when it cannot be shown.
        launchUpdateOrFinish()
    }

    private companion object {
        private const val TAG = "AppUpdateActivity"
    }
}
