package com.lanrilor.visionux.ui.components.progressButton

import android.widget.Button
import androidx.databinding.BaseObservable

/**
 * State of a progress button: its text, whether it is enabled and whether work is in progress.
 */
open class ProgressButtonModel(
    var text: String = "",
    var enabled: Boolean = true,
    var inProgress: Boolean = false
) : BaseObservable() {
    /**
     * The fields are not observable, so after changing one this must be called to update the
     * button.
     */
    fun refresh(button: Button) {
        button.text = text
        // Work in progress disables the button even when enabled is true.
        button.isEnabled = enabled && !inProgress
    }
}

typealias ProgressButtonViewModel = ProgressButtonModel
