/*
 * Provides a base splash screen: onCreate applies the subclass theme or a default, inflates the
 * splash layout, locks portrait on non-tablets and then tints the progress bar. The tint comes
 * from the theme's splash attributes, so the theme must be set and the layout inflated before
 * applyProgressTint runs.
 */
package com.lanrilor.visionux.ui.activities

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import design.kit.core.resources.ColorRes
import design.kit.core.resources.ComplianceWorkScheduler
import design.kit.core.resources.LifecycleInfo
import design.kit.core.resources.StyleRes
import app.resources.StyleableRes

import ui.extensions.isTablet

abstract class BaseSplashActivity : AppCompatActivity() {

    /**
     * Style resource for the splash; 0 makes onCreate use StyleRes.splashTheme instead.
     */
    abstract val themeResource: Int

    fun applyProgressTint() {
        val colorAttr = obtainStyledAttributes(StyleableRes.splash)
        // Uses the color resource the theme gives for the progress color, or
        // ColorRes.splashProgress when the theme leaves it unset.
        val primaryColor = ContextCompat.getColor(
            applicationContext, colorAttr.getResourceId(
                StyleableRes.splashProgressColor, ColorRes.splashProgress
            )
        )
        colorAttr.recycle()

        val progress = findViewById<ProgressBar>(LifecycleInfo.progressBar)

        // progressTintList only exists from Lollipop on, so older versions tint the drawable with
        // a color filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progress.progressDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
        } else {
            progress.progressTintList = ColorStateList.valueOf(primaryColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(if (themeResource != 0) themeResource else StyleRes.splashTheme)
        setContentView(ComplianceWorkScheduler.splash)

        if (!isTablet) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        applyProgressTint()
    }
}
