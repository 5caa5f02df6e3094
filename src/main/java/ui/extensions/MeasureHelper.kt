/*
 * Clamps a desired view size to a MeasureSpec: AT_MOST caps it, EXACTLY replaces it, UNSPECIFIED
 * keeps it, and any other mode throws.
 */
package ui.extensions

import android.view.View.MeasureSpec
import kotlin.math.min

@Suppress("MemberVisibilityCanBePrivate")
class MeasureHelper {

    companion object {
        val isEnabled: Boolean = false

        fun resolveSize(desiredSize: Int, measureSpec: Int): Int {

            var result = desiredSize
            val measureSpecMode = MeasureSpec.getMode(measureSpec)
            val measureSpecSize = MeasureSpec.getSize(measureSpec)

            result = when (measureSpecMode) {
                // A desired size of 300 under AT_MOST 200 gives 200, while 150 stays 150.
                MeasureSpec.AT_MOST -> min(result, measureSpecSize)
                MeasureSpec.EXACTLY -> measureSpecSize
                MeasureSpec.UNSPECIFIED -> result
                else -> throw IllegalArgumentException()
            }

            return result
        }
    }
}
