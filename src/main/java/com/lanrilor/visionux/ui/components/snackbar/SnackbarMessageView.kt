/*
 * Text view that rewrites its vertical padding when the requested top and bottom match one of two
 * patterns built from the snackbar dimension resources. In those cases it substitutes the offset
 * padding. Horizontal padding always passes through unchanged.
 */
package com.lanrilor.visionux.ui.components.snackbar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import vision.ux.kit.res.DimenRes

class SnackbarMessageView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    @SuppressLint("PrivateResource")
    private val basePadding = resources.getDimensionPixelSize(DimenRes.snackbar_base_padding)

    @SuppressLint("PrivateResource")
    private val paddingStep = resources.getDimensionPixelSize(DimenRes.snackbar_padding_step)

    /**
     * getDimensionPixelOffset truncates to whole pixels, unlike the rounding getDimensionPixelSize
     * used for the other two values.
     */
    private val offsetPadding = resources.getDimensionPixelOffset(DimenRes.snackbar_offset_padding)

    @Suppress("MagicNumber")
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        var finalTop = top
        var finalBottom = bottom

        // Say base is 12px and step is 4px. Top 12 with bottom 8 becomes offset on top and 0 at
        // the bottom. Top 12 with bottom 12 becomes offset on both sides. Any other pair is
        // applied as given.
        if (top == basePadding && bottom == (basePadding - paddingStep)) {
            finalTop = offsetPadding
            finalBottom = 0
        } else if (top == basePadding && bottom == basePadding) {
            finalTop = offsetPadding
            finalBottom = offsetPadding
        }

        super.setPadding(left, finalTop, right, finalBottom)
    }
}
