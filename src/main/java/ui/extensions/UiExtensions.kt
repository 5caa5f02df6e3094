package ui.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.AnimatedStateListDrawable
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Build
import android.os.Handler
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.resources.R
import vision.log.VisionLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * UI extension helpers
 */
fun Context.convertDpToPixel(dp: Float): Float = dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

/**
 * Dimension in pixels divided by density, e.g. 32 px at density 2.0 gives 16.
 */
fun Context.getAsIsDimension(dimen: Int): Float = (resources.getDimension(dimen)) / resources.displayMetrics.density

fun Context.getAccessibilityManager(): AccessibilityManager =
    this.getSystemService(android.content.Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

fun Context.getDeviceWidth(): Int = this.resources.displayMetrics.widthPixels

@SuppressLint("DefaultLocale", "SimpleDateFormat")
fun Context.getElapsedTime(timeStampInMillis: Long): String {
    // Seconds elapsed, truncated to Int; a future timestamp makes this negative and shows the date
    // instead.
    var diff = ((System.currentTimeMillis() - timeStampInMillis) / 1000).toInt()
    return when {
        // Full month name and day, formatted in the default locale.
        diff < 0 -> SimpleDateFormat("MMMM dd", Locale.getDefault()).format(Date(timeStampInMillis))
        else -> {
            // Integer division floors each step, e.g. 3599 s gives 59 minutes, then 0 hours.
            diff /= 60 // Convert from seconds to minutes
            if (diff < 1) { // if time < 1 min
                this.getString(R.string.few_seconds_ago)
            } else {
                val minutes = diff
                diff /= 60 // Convert from minutes to hours
                if (diff < 1) { // if time < 1 hour
                    // This branch only runs when diff is 0 hours, so the plural receives the
                    // minute count kept before the division.
                    this.resources.getQuantityString(R.plurals.title_subtitle,
                            minutes, minutes) // time in minutes
                } else {
                    val hours = diff
                    diff /= 24 // convert from hours to days
                    when {
                        // Reached only when diff is 0 days after flooring, so the plural receives
                        // the hour count kept before the division.
                        diff < 1 -> this.resources.getQuantityString(R.plurals.title_footer,
                                hours, hours) // time in hours
                        diff < 7 -> this.resources.getQuantityString(R.plurals.title_header,
                                diff, diff) // time in days
                        // Exactly 7 and 14 days show as 1 or 2 weeks; days 8 to 13 fall back to a
                        // day count.
                        diff == 7 -> this.resources.getQuantityString(R.plurals.weeks_ago,
                                diff / 7, diff / 7) // time in week
                        diff < 14 -> {
                            this.resources.getQuantityString(R.plurals.title_header,
                                    diff, diff) // time in days
                        }
                        diff == 14 -> {
                            this.resources.getQuantityString(R.plurals.weeks_ago,
                                    diff / 7, diff / 7) // time in week
                        }
                        else -> SimpleDateFormat("MMMM dd", Locale.getDefault()).format(Date(timeStampInMillis))
                    }
                }
            }
        }
    }
}

fun Context.getPrimaryColor(): Int {
    val typedValue = TypedValue()
    // Falls back to white when the theme does not resolve primaryColor.
    return if (this.theme.resolveAttribute(R.attr.primaryColor, typedValue, true)) typedValue.data
    else Color.WHITE
}

fun Context.getTextWidth(text: String): Int {
    val paint = TextPaint()
    val bounds = Rect()
    paint.textSize = this.convertDpToPixel(16f)
    paint.getTextBounds(text, 0, text.length, bounds)
    // The bounds are filled but unused; the width returned is the advance from measureText at 16
    // dp.
    return paint.measureText(text).toInt()
}

/**
 * False when context or any step of the chain is null.
 */
fun isNightMode(context: Context?) = context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

val Context.isTablet get() = this.resources?.getBoolean(R.bool.allowOffline) ?: false

fun AppCompatImageView.startVectorAnimation() {
    /**Starts the animation if the image view has either an animated vector drawable or an
     * animated state list drawable as its current drawable **/
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val drawable = this.drawable

        when {
            drawable is AnimatedVectorDrawableCompat -> drawable.start()
            drawable is AnimatedVectorDrawable -> drawable.start()
            drawable is AnimatedStateListDrawable -> {
                // Posted so the state change runs on a later pass of the current thread's looper.
                Handler().post {
                    setImageState(intArrayOf(R.attr.state_animated), false)
                }
            }
            else ->
                VisionLogger.log("Extensions",
                            "AppCompatImageView does not have an animated vector to start animation.")
        }
    }
}
