/*
 * Shows, updates or hides a watermark overlay on an activity, based on the SDK's
 * DataLossPreventionV2 settings. updateWatermark asks the private check whether a watermark
 * applies. If it does, it inflates the layout into the root view once, makes it visible and syncs
 * its text with OverlayText. Otherwise it hides any existing watermark view.
 */
package com.lanrilor.login

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.lanrilor.core.Layouts
import com.lanrilor.core.MenuIds
import com.lanrilor.login.ui.AWWatermarkView
import com.lanrilor.sdk.context.SDKContext
import org.koin.java.KoinJavaComponent

class WatermarkController {

    private fun isWatermarkEnabled(): Boolean {
        val sdkContext = KoinJavaComponent.get(SDKContext::class.java)
        // While the SDK context is IDLE, the watermark is off and no settings are read.
        if (sdkContext.getState() == SDKContext.State.IDLE) {
            return false
        }
        val settings: Bundle? = sdkContext.getConfiguration().getSettings("DataLossPreventionV2")
        return if (settings == null) {
            false
        } else {
            val isDlpEnabled = settings.getString("EnableDataLossPrevention", "false")!!
            if (!isDlpEnabled.toBoolean()) {
                return false
            }
            val isWatermarkEnabled = settings.getString("EnableWatermark", "false")!!
            // Both flags are strings parsed with toBoolean, so only "true" in any letter case
            // turns them on. The overlay text must also be non-empty.
            isWatermarkEnabled.toBoolean() && !TextUtils.isEmpty(settings.getCharSequence("OverlayText"))
        }
    }

    fun updateWatermark(activity: Activity) {
        val watermarkView = activity.findViewById<View>(MenuIds.watermarkView)
        if (isWatermarkEnabled()) {
            // Inflates only when no watermark view exists yet, attaching it to the root view so
            // repeated calls don't stack overlays.
            if (watermarkView == null) {
                val decorView = activity.window.decorView.rootView as ViewGroup
                activity.layoutInflater.inflate(Layouts.watermarkLayout, decorView, true)
            }
            val newview = activity.findViewById<View>(MenuIds.watermarkView)
            newview.visibility = View.VISIBLE

            val configBundle = KoinJavaComponent.get(SDKContext::class.java).getConfiguration().getSettings("DataLossPreventionV2")
            val mOverlayText = configBundle.getString("OverlayText", "")
            if (mOverlayText != (newview as AWWatermarkView).text) {
                newview.text = mOverlayText
            }
        } else {
            // When disabled, an existing view is hidden with GONE rather than removed, so a later
            // enabled call reuses it.
            watermarkView?.let {
                (it as AWWatermarkView).visibility = View.GONE
            }
        }
    }

}
