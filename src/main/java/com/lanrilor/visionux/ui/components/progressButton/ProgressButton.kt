package com.lanrilor.visionux.ui.components.progressButton

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.databinding.ProgressButtonBinding

/**
 * A [FrameLayout] capable of displaying a [ProgressButton].
 */
open class ProgressButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    open lateinit var progressButtonBinding: ProgressButtonBinding

    init {
        inflateBinding()
    }

    private fun inflateBinding() {
        progressButtonBinding = ProgressButtonBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Pushes the current view model onto the button directly instead of relying on data binding.
     */
    private fun applyLegacyState() {
        progressButtonBinding.progressButton?.apply {
            refresh(progressButtonBinding.button)
        }
    }

    /**
     * A way to set the new [ProgressButtonViewModel] state to displayed in the [ProgressButton].
     */
    open fun setViewModel(model: ProgressButtonViewModel) {
        // Assigning the variable schedules a rebind; executePendingBindings applies it right away
        // rather than on the next frame.
        progressButtonBinding.progressButton = model
        progressButtonBinding.executePendingBindings()

        // On API 21 and above the binding alone updates the button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 the view model is applied to the button by hand
            applyLegacyState()
        }
    }
}
